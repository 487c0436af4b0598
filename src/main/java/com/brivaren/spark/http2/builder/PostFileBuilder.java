package com.brivaren.spark.http2.builder;

import com.brivaren.spark.http2.call.RequestCall;

import java.io.File;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a multipart/form-data POST that carries exactly one file part. file(), imageFile() and
 * textFile() each set the field name and the file. The latter two also fix the type to image/jpeg
 * or text/plain. These setters overwrite one another, so the last call wins, including a later
 * mediaType(). A file must be set before build(), which reads its name.
 */
public class PostFileBuilder extends BaseBuilder<PostFileBuilder> {

    String key;
    File file;
    /**
     * Stays null unless mediaType(), imageFile() or textFile() sets it.
     */
    MediaType mediaType;

    public PostFileBuilder file(String key, File file) {
        this.key = key;
        this.file = file;
        return this;
    }

    public PostFileBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostFileBuilder imageFile(String key, File file) {
        this.key = key;
        this.file = file;
        this.mediaType = MediaType.parse("image/jpeg");
        return this;
    }

    public PostFileBuilder textFile(String key, File file) {
        this.key = key;
        this.file = file;
        this.mediaType = MediaType.parse("text/plain");
        return this;
    }

    @Override
    public RequestCall build() {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(mediaType, file));
        Headers headers = Headers.of(this.headers);
        final Request request = new Request.Builder().url(url).tag(tag).headers(headers).post(multipartBuilder.build()).build();
        return new RequestCall(request);
    }
}
