package codec;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Turns a source (a File, a stream …) into a resource of the given size.
 */
public interface Decoder {
    Resource decode(Object source, int width, int height) throws IOException;

    String getId();
}
