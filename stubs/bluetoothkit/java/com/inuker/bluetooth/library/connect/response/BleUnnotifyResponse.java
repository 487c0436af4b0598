// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    /** code: Code.REQUEST_SUCCESS or Code.REQUEST_FAILED */
    void onResponse(int code);
}
