/*
 * Builds the app's shared OkHttp client and exposes typed API calls as RxJava Observables. init()
 * reads the saved token, configures timeouts, a header interceptor and a disk cache, then hands
 * the client to OkhttpUtils. init() must run before any request method, because they all go
 * through OkhttpUtils.ins(). Each request method turns a relative path into a full URL with
 * parseUrl, sends it through a request builder, and maps the body to a result object with
 * RxHelper.parseResult.
 */
package com.brivaren.spark.http2;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.base.BaseListRequest;
import com.brivaren.spark.http2.interceptor.HeaderInterceptor;
import com.brivaren.spark.pojo.result.SystemTimeInfo;
import com.brivaren.spark.pojo.result.TaskListResult;
import com.brivaren.spark.util.RxHelper;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class Api {

    /**
     * Loaded by init() from the "httpToken" preference; it is an empty string when nothing is
     * stored.
     */
    public static String token;

    public static void init() {
        token = PreferenceUtil.getString("httpToken", "");
        // The response cache lives in the app cache directory and is capped at 1024 * 1024 * 4 =
        // 4,194,304 bytes.
        OkHttpClient ok = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .addInterceptor(new HeaderInterceptor())
            .cache(new Cache(SparkApplication.getCtx().getCacheDir(), 1024 * 1024 * 4))
            .build();
        OkhttpUtils.initClient(ok);
    }

    private static String parseUrl(String path) {
        // Any path starting with "http" (which includes "https") is treated as absolute and
        // returned unchanged.
        if (path.startsWith("http")) {
            return path;
        }
        return String.format("http://%s:%s/%s", HttpConstants.DEFAULT_ADDRESS, HttpConstants.DEFAULT_PORT, path);
    }

    public static Observable<Long> getSystemTime() {
        // If the request or parsing fails, this emits the device clock in seconds instead. That
        // value is computed when getSystemTime() is called, not when the error occurs.
        return OkhttpUtils.ins().get()
            .url(parseUrl("api/system/getappsettings"))
            .build().ob()
            .map(RxHelper.<SystemTimeInfo>parseResult(SystemTimeInfo.class))
            .map(SystemTimeInfo::getCurrentTimestamp)
            .onErrorReturnItem(System.currentTimeMillis() / 1000L);
    }

    public static Observable<TaskListResult> getTaskList() {
        // Requests the first page of at most 100 tasks with an empty sorting string. The request
        // is wrapped in a RequestObject and posted as JSON.
        BaseListRequest request = new BaseListRequest();
        request.setSorting("");
        request.setSkipCount(0);
        request.setMaxResultCount(100);
        String json = GsonUtil.obj2Json(new RequestObject(request));
        return OkhttpUtils.ins().postString()
            .url(parseUrl("api/activity/getlist"))
            .data(json)
            .build().ob()
            .map(RxHelper.<TaskListResult>parseResult(TaskListResult.class));
    }
}
