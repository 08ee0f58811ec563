package io.file;

import java.io.File;

import resource.ValueResource;

public class FileResource extends ValueResource {
    /**
     * Wraps the File as given; the file is not opened here.
     */
    public FileResource(File file) {
        super(file);
    }
}
