package com.brivaren.spark.http2.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Hands on the whole body as one string.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(Response response) throws IOException {
        return response.body().string();
    }
}
