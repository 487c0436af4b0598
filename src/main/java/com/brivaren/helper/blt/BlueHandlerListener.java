package com.brivaren.helper.blt;

import android.os.Message;

/**
 * Takes the link threads' messages on their own thread: what = BlueSocketStatus ordinal,
 * obj = the device, arg1 = the byte for DATA_RECEIVE.
 */
public interface BlueHandlerListener {
    void handleMessage(Message msg);
}
