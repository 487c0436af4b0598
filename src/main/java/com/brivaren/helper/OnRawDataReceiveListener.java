package com.brivaren.helper;

/**
 * Receives the raw bytes that arrive from the radio, in stream order.
 */
public interface OnRawDataReceiveListener {
    void onRawDataReceive(byte[] data);
}
