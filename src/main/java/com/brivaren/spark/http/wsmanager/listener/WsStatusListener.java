package com.brivaren.spark.http.wsmanager.listener;

import okhttp3.Response;

import okio.ByteString;

/**
 * Every callback has an empty default, so subclasses override only the events they need.
 * onReconnect signals that a new connection attempt is wanted.
 */
public abstract class WsStatusListener {
    /**
     * 连接成功
     *
     * @param response
     */
    public void onOpen(Response response) {

    }

    /**
     * 收到文字消息
     *
     * @param text
     */
    public void onMessage(String text) {

    }

    /**
     * 收到字节消息
     *
     * @param bytes
     */
    public void onMessage(ByteString bytes) {

    }

    /**
     * 连接关闭
     *
     * @param code
     * @param reason
     */
    public void onClosed(int code, String reason) {

    }

    /**
     * 连接关闭中
     *
     * @param code
     * @param reason
     */
    public void onClosing(int code, String reason) {

    }

    /**
     * 连接失败
     *
     * @param t
     * @param response
     */
    public void onFailure(Throwable t, Response response) {

    }

    /**
     * 需要重新连接
     */
    public void onReconnect() {

    }
}
