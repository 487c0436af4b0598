/*
 * Sends the app's HTTP calls through one lazily created OkHttp client and hands the parsed result
 * back to callers. Each public method builds a Request (getRequest, postRequest, or a multipart
 * form for uploads). call() runs it through execute() and result() on an RxJava io thread and
 * delivers on the main thread, either as an Observable or through an HttpRequestCallback. An
 * interceptor reads the stored token for every request, so setToken affects calls sent after it.
 * postDirect skips the Observable and blocks its caller, and downloadVoice returns raw bytes
 * without parsing.
 */
package com.brivaren.spark.http;

import android.os.Handler;
import android.os.Looper;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.config.Keys;
import com.brivaren.spark.exception.NetErrorThrowable;
import com.brivaren.spark.util.RxHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client. Paths are relative to http://{@link HttpConstants#DEFAULT_ADDRESS}:{@link
 * HttpConstants#DEFAULT_PORT}/. Every answer is the server's envelope; callers get its unwrapped
 * "result" (RxHelper.parseJson) on the main thread. A failed connection arrives as
 * NetErrorThrowable, isSucceed=false as ServerErrorThrowable.
 */
public class OkHttpManager {

    /**
     * Media type of every POST body from postRequest; the charset makes OkHttp encode the JSON
     * text as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Single instance, created on first use and guarded by the synchronized get().
     */
    private static OkHttpManager ins;

    /**
     * One client serves every call, so all calls share its connection pool, timeouts and
     * interceptors.
     */
    private final OkHttpClient mClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two threads calling for the first time at once cannot build two
     * clients.
     */
    public static synchronized OkHttpManager get() {
        if (ins == null) {
            ins = new OkHttpManager();
        }
        return ins;
    }

    private OkHttpManager() {
        // Connect and write time out after 10 seconds and reads after 15; a timeout is an
        // IOException, so it surfaces as NetErrorThrowable.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // The token is read when each request is sent, not when the client is built,
                    // so a token saved by setToken applies to the next request.
                    Request.Builder builder = chain.request().newBuilder();
                    String token = getToken();
                    // Without a stored token the request goes out with no Authorization header.
                    if (!token.isEmpty()) {
                        builder.header("Authorization", token);
                    }
                    // Interceptors run in the order they were added, so the logging interceptor
                    // after this one sees the header already set.
                    return chain.proceed(builder.build());
                })
                .addInterceptor(new LogInterceptor())
                .build();
    }

    /**
     * Read from preferences on every call, including once per request by the interceptor.
     */
    public String getToken() {
        return PreferenceUtil.getString(Keys.K_HTTP_TOKEN, "");
    }

    /**
     * The interceptor adds no prefix, so store the value exactly as the header should carry it.
     */
    public void setToken(String token) {
        PreferenceUtil.putString(Keys.K_HTTP_TOKEN, token);
    }

    private String url(String path) {
        if (path.startsWith("http")) {
            return path;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return String.format("http://%s:%s/%s", HttpConstants.DEFAULT_ADDRESS, HttpConstants.DEFAULT_PORT, path);
    }

    private Request getRequest(String path, Map<String, ?> params) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, on the caller's thread,
        // before any network work.
        HttpUrl.Builder builder = HttpUrl.get(url(path)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Each value goes through String.valueOf, so a null value is sent as the text
                // null; the builder percent-encodes keys and values.
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(builder.build()).get().build();
    }

    private Request postRequest(String path, Object body) {
        // A null body is posted as an empty string with the JSON type, not as a missing body.
        String json = body == null ? "" : GsonUtil.obj2Json(body);
        return new Request.Builder().url(url(path)).post(RequestBody.create(JSON, json)).build();
    }

    /**
     * Runs the call on the calling thread and returns the raw body; a failed connection becomes
     * NetErrorThrowable.
     */
    private byte[] execute(Request request) throws NetErrorThrowable {
        // try-with-resources closes the response once its bytes are read. The HTTP status is not
        // checked, so the body of any status goes on to result().
        try (Response response = mClient.newCall(request).execute()) {
            return response.body().bytes();
        } catch (IOException e) {
            // Every IOException (connect, timeout or read) becomes the same fixed user-facing
            // message, and the original exception is dropped.
            throw new NetErrorThrowable("网络连接失败,请检查网络设置");
        }
    }

    private String result(Request request) throws Throwable {
        // Decodes the body as UTF-8 text and passes it through RxHelper.parseJson(); whatever that
        // throws propagates to the caller.
        return RxHelper.parseJson().apply(new String(execute(request), "UTF-8"));
    }

    private Observable<String> call(Request request) {
        // Cold: nothing is sent until subscription, and each subscriber sends the request again.
        // Work runs on the io scheduler and results arrive on the main thread.
        return Observable.<String>create(emitter -> {
            try {
                emitter.onNext(result(request));
                emitter.onComplete();
            } catch (Throwable t) {
                // tryOnError is used so that an error after the subscriber has disposed does not
                // go to RxJava's global error handler.
                emitter.tryOnError(t);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void call(Request request, HttpRequestCallback callback) {
        // Subscribes at once and discards the Disposable, so the call cannot be cancelled from
        // here; a null callback still sends the request.
        call(request).subscribe(data -> {
            if (callback != null) {
                callback.onSuccess(data);
                // finish() follows onSuccess or onError once per call, because the Observable
                // emits either one item or one error.
                callback.finish();
            }
        }, e -> {
            if (callback != null) {
                // Only the message is passed on, so the callback cannot tell a network failure
                // from a server error.
                callback.onError(e.getMessage());
                callback.finish();
            }
        });
    }

    public Observable<String> get(String url, Map<String, ?> params) {
        return call(getRequest(url, params));
    }

    /**
     * A request object is sent as its fields, each as one query parameter.
     */
    public <T> Observable<String> get(String url, Object params) {
        // A null or Map argument goes to the Map overload unchanged.
        if (params == null || params instanceof Map) {
            return get(url, (Map<String, ?>) params);
        }
        Map<String, String> query = new HashMap<>();
        // Gson leaves out null fields by default, so unset object fields are not sent while
        // primitive fields are. For example, a ClickInListRequest with only activityId a1 and
        // maxResultCount 20 gives activityId=a1, skipCount=0 and maxResultCount=20, in no fixed
        // order because they pass through a HashMap.
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(params).getAsJsonObject().entrySet()) {
            // getAsString works only on single values. A nested object field, or a list whose size
            // is not one, throws here on the caller's thread before any Observable exists.
            query.put(field.getKey(), field.getValue().getAsString());
        }
        return get(url, query);
    }

    /**
     * This callback form takes only a Map; there is none that takes a request object.
     */
    public void get(String url, Map<String, String> params, HttpRequestCallback callback) {
        call(getRequest(url, params), callback);
    }

    public Observable<String> post(String url, Object body) {
        return call(postRequest(url, body));
    }

    public void post(String url, Object body, HttpRequestCallback callback) {
        call(postRequest(url, body), callback);
    }

    /**
     * Blocking; the unwrapped result, or null on any failure.
     */
    public String postDirect(String url, Object body) {
        // Runs on the calling thread, so on Android it must not be called from the main thread.
        // Network, parse and server errors all collapse to null.
        try {
            return result(postRequest(url, body));
        } catch (Throwable t) {
            return null;
        }
    }

    public void upload(String url, String filePath, String fileName, HttpRequestCallback callback) {
        // The file is read only when the request is written. A missing or unreadable file
        // therefore fails as an IOException inside execute and reaches the callback as the
        // NetErrorThrowable message.
        File file = new File(filePath);
        // The part is named file and carries fileName as the name the server sees, whatever the
        // local file is called.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        call(new Request.Builder().url(url(url)).post(body).build(), callback);
    }

    /**
     * The raw body of a file URL (no envelope).
     */
    public Observable<byte[]> downloadVoice(String url) {
        // Skips parseJson, so the body of any HTTP status comes back as bytes; a failed connection
        // still errors with NetErrorThrowable.
        Request request = new Request.Builder().url(url(url)).get().build();
        return Observable.<byte[]>create(emitter -> {
            try {
                emitter.onNext(execute(request));
                emitter.onComplete();
            } catch (Throwable t) {
                emitter.tryOnError(t);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
