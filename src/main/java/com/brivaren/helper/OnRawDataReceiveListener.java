package com.brivaren.helper;

/**
 * Receives the raw bytes that arrive from the radio, one byte per call, in stream order.
 */
public interface OnRawDataReceiveListener {
    void onDataReceive(byte data);
}
