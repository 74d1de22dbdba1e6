package com.melvodor.nakamap.sdk.mime.content;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

/**
 * A file part of a multipart body: httpmime's FileBody.
 */
public class FilePart extends FileBody {

    public FilePart(File file) {
        super(file);
    }
}
