// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.receiver.listener;

public interface BluetoothBondListener {
    /** bondState: BluetoothDevice.BOND_NONE / BOND_BONDING / BOND_BONDED */
    void onBondStateChanged(String mac, int bondState);
}
