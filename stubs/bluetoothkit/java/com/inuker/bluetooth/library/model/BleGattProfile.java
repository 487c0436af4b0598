// Stand-in for BluetoothKit (com.inuker.bluetooth:library 1.4, served by no registry), written from the app's callers.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.List;

/** The services a connect found. */
public class BleGattProfile {
    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
