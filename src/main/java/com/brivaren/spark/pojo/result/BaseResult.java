/*
 * Generic envelope whose T is the payload type, as in BaseResult<TrackListResult>; a fresh
 * envelope reads isSucceed false and result null.
 */
package com.brivaren.spark.pojo.result;

/**
 * The server's envelope: {"isSucceed", "statusCode", "message", "result"}.
 */
public class BaseResult<T> {

    private boolean isSucceed;
    private int statusCode;
    private String message;
    private T result;

    public boolean isSucceed() {
        return isSucceed;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
