/*
 * Callback that receives a parsed frame's command code and its content bytes.
 */
package com.brivaren.spark.protocol.packet;

public interface OnDataReceiverListener {
    void onDataReceive(short cmd, byte[] content);
}
