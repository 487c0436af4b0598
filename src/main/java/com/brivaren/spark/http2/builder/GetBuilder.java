/*
 * Turns the url, tag and headers gathered in BaseBuilder into a GET request wrapped in a
 * RequestCall.
 */
package com.brivaren.spark.http2.builder;

import com.brivaren.spark.http2.call.RequestCall;

import okhttp3.Headers;
import okhttp3.Request;

public class GetBuilder extends BaseBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        // Headers keep the insertion order of the LinkedHashMap.
        Request request = new Request.Builder().url(url).tag(tag).headers(Headers.of(headers)).get().build();
        return new RequestCall(request);
    }
}
