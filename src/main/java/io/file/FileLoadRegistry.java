/*
 * Glide load provider for File results. The source encoder writes the fetched stream's bytes to
 * the disk cache, and later reads decode the cached file straight into a File resource. Decoding
 * directly from a source stream is refused with an Error, and the result encoder writes nothing.
 */
package io.file;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.NullResourceEncoder;
import com.bumptech.glide.provider.DataLoadProvider;

import java.io.InputStream;

public class FileLoadRegistry implements DataLoadProvider {
    /**
     * One stateless decoder instance is shared by all registries.
     */
    private static final UnsupportedStreamDecoder UNSUPPORTED_STREAM_DECODER = new UnsupportedStreamDecoder();
    private final ResourceDecoder fileDecoder = new FileLoaderFactory();
    private final Encoder sourceEncoder = new StreamEncoder();

    @Override
    public Encoder getSourceEncoder() {
        return this.sourceEncoder;
    }

    @Override
    public ResourceEncoder getEncoder() {
        return NullResourceEncoder.get();
    }

    @Override
    public ResourceDecoder getSourceDecoder() {
        return UNSUPPORTED_STREAM_DECODER;
    }

    @Override
    public ResourceDecoder getCacheDecoder() {
        return this.fileDecoder;
    }

    private static class UnsupportedStreamDecoder implements ResourceDecoder {

        @Override
        public Resource decode(Object source, int width, int height) {
            return this.decode((InputStream) source, width, height);
        }

        public Resource decode(InputStream stream, int width, int height) {
            throw new Error("You cannot decode a File from an InputStream by default, try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override
        public String getId() {
            // Returns an empty id, as the other decoders here do.
            return "";
        }

    }
}
