/*
 * Base contract for request callbacks. parseResponse turns the raw OkHttp Response into T,
 * onResponse receives that parsed value, and onError receives the call and the exception.
 */
package com.brivaren.spark.http2.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);


    public abstract T parseResponse(Response response) throws IOException;

    /**
     * A raw-typed instance that does nothing: it ignores errors and responses, and its parse
     * returns null.
     */
    public static Callback CALLBACK_DEFAULT = new Callback() {

        @Override
        public void onError(Call call, Exception e) {
        }

        @Override
        public void onResponse(Object response) {
        }

        @Override
        public Object parseResponse(Response response) {
            return null;
        }
    };
}
