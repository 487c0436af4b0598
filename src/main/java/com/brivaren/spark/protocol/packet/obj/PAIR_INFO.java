package com.brivaren.spark.protocol.packet.obj;

/**
 * Pairing info for one device. The byte arrays start at fixed sizes: 32 for the serial, 12 for
 * each version and 8 for each frequency. The setters store whatever array is passed, so these
 * lengths are not enforced.
 */
public class PAIR_INFO {

    private byte status;

    private byte[] snNumber =  new byte[32];

    private int deviceId;

    private byte[] dspVersion = new byte[12];

    private byte[] armVersion = new byte[12];

    /**
     * 信道TX频率 8字节
     */
    private byte[] txFrequency = new byte[8];
    /**
     * 信道 RX频率 8字节
     */
    private byte[] rxFrequency = new byte[8];
    /**
     * 信道 腊色彩码
     */
    private int colorCode;
    /**
     * 信道 slot
     */
    private int slot;

    /**
     * The getters return the stored arrays themselves, so a caller writing into one changes this
     * object.
     */
    public byte[] getTxFrequency() {
        return txFrequency;
    }

    public void setTxFrequency(byte[] txFrequency) {
        this.txFrequency = txFrequency;
    }

    public byte[] getRxFrequency() {
        return rxFrequency;
    }

    public void setRxFrequency(byte[] rxFrequency) {
        this.rxFrequency = rxFrequency;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte[] getSnNumber() {
        return snNumber;
    }

    public void setSnNumber(byte[] snNumber) {
        this.snNumber = snNumber;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public byte[] getDspVersion() {
        return dspVersion;
    }

    public void setDspVersion(byte[] dspVersion) {
        this.dspVersion = dspVersion;
    }

    public byte[] getArmVersion() {
        return armVersion;
    }

    public void setArmVersion(byte[] armVersion) {
        this.armVersion = armVersion;
    }
}
