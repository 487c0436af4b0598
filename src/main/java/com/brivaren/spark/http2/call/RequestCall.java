package com.brivaren.spark.http2.call;

import com.brivaren.spark.http2.OkhttpUtils;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request; ob() runs it through OkhttpUtils' client on the subscribing thread.
 */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Observable<Response> ob() {
        return Observable.fromCallable(() -> OkhttpUtils.ins().okHttpClient().newCall(request).execute());
    }
}
