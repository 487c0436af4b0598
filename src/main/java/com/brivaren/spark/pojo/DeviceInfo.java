/*
 * A radio bound to the user, with its identifiers, radio settings and a flag for the last one
 * bound, and a getter and setter for each field. Equality and hashing use only the MAC address, so
 * lists and sets treat two entries with the same MAC as one radio.
 */
package com.brivaren.spark.pojo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A radio bound to a user, as the server lists it.
 */
public class DeviceInfo implements Serializable {

    private String deviceId;
    private String macAddress;
    private String name;
    private String model;
    private String serialNumber;
    private String number;
    /**
     * The frequencies, color code and slot are kept as text exactly as set.
     */
    private String transmitFrequency;
    private String receiveFrequency;
    private String colorCode;
    private String slot;
    private boolean lastBound;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTransmitFrequency() {
        return transmitFrequency;
    }

    public void setTransmitFrequency(String transmitFrequency) {
        this.transmitFrequency = transmitFrequency;
    }

    public String getReceiveFrequency() {
        return receiveFrequency;
    }

    public void setReceiveFrequency(String receiveFrequency) {
        this.receiveFrequency = receiveFrequency;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public boolean isLastBound() {
        return lastBound;
    }

    public void setLastBound(boolean lastBound) {
        this.lastBound = lastBound;
    }

    /**
     * One radio is one MAC address.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses, and null or another type gives false.
        if (!(o instanceof DeviceInfo)) return false;
        // All other fields are ignored, so a renamed radio still equals its old entry, and two
        // devices with a null MAC are equal too.
        return Objects.equals(macAddress, ((DeviceInfo) o).macAddress);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same MAC gives the same hash, and a null MAC gives 0.
        return Objects.hashCode(macAddress);
    }
}
