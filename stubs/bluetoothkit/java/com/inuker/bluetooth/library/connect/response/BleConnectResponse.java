// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    /** code: Code.REQUEST_SUCCESS with the discovered services, or Code.REQUEST_FAILED with null */
    void onResponse(int code, BleGattProfile data);
}
