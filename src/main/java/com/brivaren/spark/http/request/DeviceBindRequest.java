/*
 * Holds a radio's identity and channel settings for binding, with a getter and a setter for each
 * of its nine string fields. Nothing here checks or converts a value, so every field travels as
 * whatever text the caller sets.
 */
package com.brivaren.spark.http.request;

/**
 * Binds a radio to the user (api/device/binding); number is the radio's device (DMR) id.
 */
public class DeviceBindRequest {
    private String macAddress;
    private String name;
    private String model;
    private String serialNumber;
    /**
     * Kept as text rather than a number, so leading zeros or any other format the caller gives
     * pass through unchanged.
     */
    private String number;
    /**
     * Transmit and receive frequencies are separate strings, and no unit or format is enforced for
     * either.
     */
    private String transmitFrequency;
    private String receiveFrequency;
    /**
     * Colour code and slot are text as well, so a caller holding numbers must convert them before
     * setting.
     */
    private String colorCode;
    private String slot;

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
}
