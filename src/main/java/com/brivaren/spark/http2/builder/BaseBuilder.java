package com.brivaren.spark.http2.builder;

import com.brivaren.spark.http2.call.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared state of the request builders: url, tag, headers and form params.
 */
public abstract class BaseBuilder<T extends BaseBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers = new LinkedHashMap<>();
    protected Map<String, String> params;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public abstract RequestCall build();
}
