// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.connect.listener;

public interface BluetoothStateListener {
    /** true once the adapter is on, false once it is off */
    void onBluetoothStateChanged(boolean openOrClosed);
}
