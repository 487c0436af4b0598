/*
 * Wraps a blocking OkHttp download in an Observable that runs on the io scheduler and delivers on
 * the main thread. Every buffer of up to 8192 bytes written to the file emits a progress bean.
 * After the stream ends, a last bean with isComplete true follows and the Observable completes. A
 * non-2xx status or any thrown IOException reaches subscribers through onError, via
 * Observable.create.
 */
package com.brivaren.spark.util;

import com.brivaren.spark.http.request.ProcessBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File downloads with progress.
 */
public class HttpUtils {
    /**
     * One client is shared by all downloads, so connections and threads are pooled.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Downloads url to savePath, emitting progress beans on the main thread; the last one has
     * isComplete set.
     */
    public static Observable<ProcessBean> loadFile(String url, String savePath) {
        return Observable.<ProcessBean>create(emitter -> {
            try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                File file = new File(savePath);
                file.getParentFile().mkdirs();
                // contentLength is -1 when the server sends no length; progress beans then carry
                // -1 as the total until the final one.
                long total = body.contentLength();
                long done = 0;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Disposal stops the copy at the next buffer; any beans emitted after that are
                    // dropped by the disposed emitter.
                    while ((len = in.read(buffer)) != -1 && !emitter.isDisposed()) {
                        out.write(buffer, 0, len);
                        done += len;
                        emitter.onNext(progress(total, done, savePath, false));
                    }
                }
                // With an unknown length, the final bean reports the bytes actually read as the
                // total.
                emitter.onNext(progress(total < 0 ? done : total, done, savePath, true));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static ProcessBean progress(long total, long done, String path, boolean complete) {
        ProcessBean bean = new ProcessBean();
        bean.totalSize = total;
        bean.process = done;
        bean.filePath = path;
        bean.isComplete = complete;
        return bean;
    }
}
