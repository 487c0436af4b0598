/*
 * Builds a POST whose body is a single string. The type defaults to JSON in UTF-8, which is what
 * Api.getTaskList relies on.
 */
package com.brivaren.spark.http2.builder;

import com.brivaren.spark.http2.call.RequestCall;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends BaseBuilder<PostStringBuilder> {
    String data;

    /**
     * Package-visible, so code in this package can replace the default JSON type.
     */
    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    public PostStringBuilder data(String data) {
        this.data = data;
        return this;
    }
    @Override
    public RequestCall build() {
        Headers headers = Headers.of(this.headers);
        RequestBody body = RequestBody.create(mediaType,data);
        final Request request = new Request.Builder().url(url).tag(tag).headers(headers).post(body).build();
        return new RequestCall(request);
    }
}
