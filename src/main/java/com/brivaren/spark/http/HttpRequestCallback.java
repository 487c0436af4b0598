/*
 * Callback for one request: success gets the response text, failure gets a message, and a separate
 * finish notice follows.
 */
package com.brivaren.spark.http;

public interface HttpRequestCallback {
    void onSuccess(String data);

    void onError(String msg);

    void finish();
}
