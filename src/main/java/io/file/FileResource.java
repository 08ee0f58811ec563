/*
 * Resource that holds a File as it is, with no conversion.
 */
package io.file;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource {
    public FileResource(File file) {
        super(file);
    }
}
