/*
 * The package-private constructor lets a different opener replace the shared FileInputStream one,
 * while the public constructor uses the default.
 */
package io.file;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

// decodes a file by opening it as a stream and handing that stream to the wrapped decoder
public class FileStreamLoader implements ResourceDecoder {
    private static final FileStreamOpener DEFAULT_OPENER = new FileStreamOpener();

    private ResourceDecoder wrapped;
    private final FileStreamOpener opener;

    public FileStreamLoader(ResourceDecoder wrapped) {
        this(wrapped, DEFAULT_OPENER);
    }

    @Override
    public Resource decode(Object source, int width, int height) throws IOException {
        return this.loadFile((File) source, width, height);
    }

    public Resource loadFile(File file, int width, int height) throws IOException {
        InputStream stream = null;
        try {
            // If open throws, stream stays null, the finally block skips closing, and the
            // FileNotFoundException propagates to the caller.
            stream = this.opener.open(file);
            return this.wrapped.decode(stream, width, height);
        } finally {
            // Close runs after decode whether decode returns or throws, so the wrapped decoder
            // must finish reading before it returns. A failure while closing is swallowed, so it
            // cannot hide the decoded result or the original exception.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    @Override
    public String getId() {
        return "";
    }

    FileStreamLoader(ResourceDecoder wrapped, FileStreamOpener opener) {
        this.wrapped = wrapped;
        this.opener = opener;
    }

    static class FileStreamOpener {
        public InputStream open(File source) throws FileNotFoundException {
            return new FileInputStream(source);
        }
    }
}
