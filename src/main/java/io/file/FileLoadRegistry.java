package io.file;

import com.bumptech.glide.load.engine.Resource;

import java.io.InputStream;

import codec.Decoder;
import codec.ResultEncoder;
import codec.SourceEncoder;
import encoder.DefaultSourceEncoder;
import provider.LoadProvider;
import resource.DefaultResultEncoder;

public class FileLoadRegistry implements LoadProvider {
    /**
     * Holds no state, so one instance serves every registry.
     */
    private static final UnsupportedStreamDecoder UNSUPPORTED_STREAM_DECODER = new UnsupportedStreamDecoder();
    private final Decoder fileDecoder = new FileLoaderFactory();
    private final SourceEncoder sourceEncoder = new DefaultSourceEncoder();

    @Override
    public SourceEncoder getSourceEncoder() {
        return this.sourceEncoder;
    }

    @Override
    public ResultEncoder getResultEncoder() {
        return DefaultResultEncoder.get();
    }

    @Override
    public Decoder getSourceDecoder() {
        // Every call to this decoder throws, so only the file decoder can produce a resource.
        return UNSUPPORTED_STREAM_DECODER;
    }

    @Override
    public Decoder getFileDecoder() {
        return this.fileDecoder;
    }

    private static class UnsupportedStreamDecoder implements Decoder {

        @Override
        public Resource decode(Object source, int width, int height) {
            return this.decode((InputStream) source, width, height);
        }

        public Resource decode(InputStream stream, int width, int height) {
            // Thrown as Error rather than Exception, so a catch of Exception does not stop it.
            throw new Error("You cannot decode a File from an InputStream by default, try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override
        public String getId() {
            return "";
        }

    }
}
