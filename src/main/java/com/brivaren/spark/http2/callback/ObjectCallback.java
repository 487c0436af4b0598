/*
 * Reads the whole body as a string and deserializes it with Gson into the Type given at
 * construction.
 */
package com.brivaren.spark.http2.callback;

import com.brivaren.common.util.GsonUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ObjectCallback<T> extends Callback {
    private Type type;

    public ObjectCallback(Type type) {
        this.type = type;
    }

    @Override
    public T parseResponse(Response response) throws IOException {
        return GsonUtil.json2Obj(response.body().string(), type);
    }
}
