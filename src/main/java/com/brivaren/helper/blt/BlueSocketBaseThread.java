package com.brivaren.helper.blt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;

/**
 * A thread that owns one Bluetooth socket and reports its status to a BlueHandlerListener.
 */
public class BlueSocketBaseThread extends Thread {
    protected final BlueHandlerListener mHandlerListener;
    protected volatile BluetoothSocket mSocket;
    protected volatile boolean isCancel = false;

    public BlueSocketBaseThread(BlueHandlerListener handlerListener) {
        mHandlerListener = handlerListener;
    }

    public BluetoothSocket getSocket() {
        return mSocket;
    }

    /**
     * Closes the socket. A cancelled thread reports nothing more.
     */
    public void cancel() {
        isCancel = true;
        interrupt();
        closeSocket();
    }

    protected void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Each report is a fresh Message, because the helper forwards it to its main Handler.
     */
    protected void sendStatus(BlueSocketListener.BlueSocketStatus status, BluetoothDevice device, int arg1) {
        Message msg = Message.obtain();
        msg.what = status.ordinal();
        msg.obj = device;
        msg.arg1 = arg1;
        mHandlerListener.handleMessage(msg);
    }
}
