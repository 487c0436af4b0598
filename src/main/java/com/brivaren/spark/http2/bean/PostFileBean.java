/*
 * Holds one file part for a multipart upload: the form field name, the file itself, and a media
 * type.
 */
package com.brivaren.spark.http2.bean;

import java.io.File;

import okhttp3.MediaType;

public class PostFileBean {
    public String key;
    public File file;
    public MediaType mediaType;

    public PostFileBean(String key, File file, MediaType mediaType) {
        this.key = key;
        this.file = file;
        this.mediaType = mediaType;
    }
}
