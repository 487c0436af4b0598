package com.brivaren.helper.blt;

import android.bluetooth.BluetoothDevice;

import com.brivaren.common.util.CommonLog;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects to the radio's serial port (SPP) service. On success it reports ACCEPTED (the helper
 * starts the data thread on the socket) and then CONNECTED; on failure DISCONNECT.
 */
public class BlueClientThread extends BlueSocketBaseThread {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice mDevice;

    public BlueClientThread(BluetoothDevice device, BlueHandlerListener handlerListener) {
        super(handlerListener);
        mDevice = device;
    }

    @Override
    public void run() {
        try {
            mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
        } catch (IOException | SecurityException e) {
            CommonLog.e("BlueClientThread", "connect failed: " + e.getMessage());
            closeSocket();
            if (!isCancel) {
                sendStatus(BlueSocketListener.BlueSocketStatus.DISCONNECT, mDevice, 0);
            }
            return;
        }
        if (!isCancel) {
            sendStatus(BlueSocketListener.BlueSocketStatus.ACCEPTED, mDevice, 0);
            sendStatus(BlueSocketListener.BlueSocketStatus.CONNECTED, mDevice, 0);
        }
    }
}
