/*
 * Callback that reports upload progress as bytes written plus an integer progress value.
 */
package com.brivaren.spark.http.interfaces;

public interface UploadProgressListener {
    void onProgress(long writtenBytes, int progress);
}
