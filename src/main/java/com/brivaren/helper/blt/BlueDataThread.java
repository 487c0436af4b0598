/*
 * A reading thread for one connected socket, which also hands out the socket's output stream to
 * writers.
 */
package com.brivaren.helper.blt;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the connected socket and reports every byte as DATA_RECEIVE (the byte in arg1), in
 * stream order; DISCONNECT when the link breaks.
 */
public class BlueDataThread extends BlueSocketBaseThread {
    private InputStream mInput;
    private OutputStream mOutput;

    public BlueDataThread(BluetoothSocket socket, BlueHandlerListener handlerListener) {
        super(handlerListener);
        mSocket = socket;
        try {
            mInput = socket.getInputStream();
            mOutput = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public OutputStream getOutputStream() {
        return mOutput;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            int len;
            // read blocks until bytes arrive; cancel closes the socket, which ends the read with
            // an exception, and with isCancel set no DISCONNECT follows.
            while (!isCancel && (len = mInput.read(buffer)) != -1) {
                for (int i = 0; i < len && !isCancel; i++) {
                    // The byte widens to int with its sign, so 0xFF arrives as arg1 -1; a receiver
                    // needs arg1 & 0xFF to get the 0–255 value.
                    sendStatus(BlueSocketListener.BlueSocketStatus.DATA_RECEIVE, null, buffer[i]);
                }
            }
        } catch (IOException ignored) {
        }
        if (!isCancel) {
            sendStatus(BlueSocketListener.BlueSocketStatus.DISCONNECT, mSocket.getRemoteDevice(), 0);
        }
    }
}
