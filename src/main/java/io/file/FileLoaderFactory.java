/*
 * Decoder that turns a File model into a File resource without reading it; width and height are
 * ignored, and the id is empty.
 */
package io.file;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileLoaderFactory implements ResourceDecoder {
    @Override
    public Resource decode(Object model, int width, int height) {
        return this.loadFile((File) model, width, height);
    }

    public Resource loadFile(File file, int width, int height) {
        return new FileResource(file);
    }

    @Override
    public String getId() {
        return "";
    }
}
