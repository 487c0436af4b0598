/*
 * Contract for a WebSocket connection manager: start and stop the connection, read or set an
 * integer status, send text or binary frames, and check connectivity.
 */
package com.brivaren.spark.http.wsmanager;

import okhttp3.WebSocket;

import okio.ByteString;

interface IWsManager {
    WebSocket getWebSocket();

    void startConnect();

    void stopConnect();

    int getCurrentStatus();

    void setCurrentStatus(int currentStatus);

    boolean sendMessage(String msg);

    boolean sendMessage(ByteString byteString);

    boolean isWsConnected();
}
