/*
 * Process-wide holder for the configured OkHttpClient and a main-thread Handler, plus factories
 * for fresh GET, form POST, string POST and file POST builders. Api.init() calls initClient once
 * to create the singleton. Until then, ins() returns null and any call through it fails. Calling
 * initClient again keeps the same instance and replaces its client and handler.
 */
package com.brivaren.spark.http2;

import android.os.Handler;

import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http2.builder.GetBuilder;
import com.brivaren.spark.http2.builder.PostBuilder;
import com.brivaren.spark.http2.builder.PostFileBuilder;
import com.brivaren.spark.http2.builder.PostStringBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkhttpUtils {

    private static OkhttpUtils ins;

    public static void initClient(OkHttpClient okHttpClient) {
        if (ins == null) {
            ins = new OkhttpUtils();
        }
        ins.okHttpClient = okHttpClient;
        // The handler is bound to the main looper so callbacks such as download progress can be
        // posted to the UI thread.
        ins.handler = new Handler(SparkApplication.getCtx().getMainLooper());
    }

    /**
     * Returns null if initClient has not run yet.
     */
    public static OkhttpUtils ins() {
        return ins;
    }


    private Handler handler;

    private OkHttpClient okHttpClient;


    public GetBuilder get() {
        return new GetBuilder();
    }

    public PostBuilder post() {
        return new PostBuilder();
    }

    public PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public OkHttpClient okHttpClient() {
        return okHttpClient;
    }


    /**
     * Cancels every queued or running call whose request tag equals the given tag. The tag must
     * not be null, since equals is called on it.
     */
    public void cancelTag(Object tag) {

        // Queued calls are checked before running ones. Both lists come from the same client's
        // dispatcher.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : okHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    public Handler handler() {
        return handler;
    }
}
