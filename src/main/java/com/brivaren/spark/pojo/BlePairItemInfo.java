/*
 * A Bluetooth radio found for the pairing list, kept with its address, name, signal strength and
 * bond flag.
 */
package com.brivaren.spark.pojo;

import android.bluetooth.BluetoothDevice;

/**
 * A radio in the pairing list. Bonded radios sort first, then the stronger signal.
 */
public class BlePairItemInfo implements Comparable<BlePairItemInfo> {
    private BluetoothDevice device;
    private String address;
    private String name;
    private int rssi;
    /**
     * Has no getter, so only compareTo reads it.
     */
    private boolean paired;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    @Override
    public int compareTo(BlePairItemInfo o) {
        // Bond state decides first: a bonded radio returns -1 against an unbonded one.
        if (paired != o.paired) {
            return paired ? -1 : 1;
        }
        // The reversed arguments sort the strongest signal first: rssi -50 against -80 gives
        // Integer.compare(-80, -50) = -1, so -50 comes first, and equal rssi returns 0.
        return Integer.compare(o.rssi, rssi);
    }
}
