package com.brivaren.helper.blt;

import android.bluetooth.BluetoothDevice;

/**
 * Status of the classic (SPP) link to the radio.
 */
public interface BlueSocketListener {

    /**
     * The ordinal is the value carried in Message.what between the link threads and the helper.
     */
    enum BlueSocketStatus {
        NONE, CONNECTED, ACCEPTED, DISCONNECT, DATA_RECEIVE
    }

    void onBlueSocketStatusChange(BlueSocketStatus status, BluetoothDevice device);
}
