/*
 * Holds one paired device's record: a status byte, a 32-byte serial buffer, a device id, channel
 * TX and RX frequency buffers, colour code, slot, and DSP and ARM version buffers. Each field has
 * a plain getter and setter, plus a second getter named after the field itself; both getters
 * return the same stored value. Arrays are stored and returned by reference, so writing into a
 * returned array changes this object. Setters do not check length, so the preset buffer sizes hold
 * only until a setter swaps in another array.
 */
package com.brivaren.spark.protocol.packet.obj;

public class PAIR_INFO {

    private byte cStatus_a;

    /**
     * Starts as 32 zero bytes; setSnNumber can replace it with an array of any length.
     */
    private byte[] cSnNumber_b =  new byte[32];

    private int uiDeviceId_c;

    /**
     * 信道TX频率 8字节
     */
    private byte[] cTxFreQuency_d = new byte[8];
    /**
     * 信道 RX频率 8字节
     */
    private byte[] cRxFreQuency_e = new byte[8];
    /**
     * 信道 腊色彩码
     */
    private int uiColorCode_f;
    /**
     * 信道 slot
     */
    private int uiSlot_g;
    /**
     * DSP and ARM firmware versions, absent from status 5 answers of older firmware
     */
    private byte[] cDspVersion_h = new byte[12];
    private byte[] cArmVersion_i = new byte[12];

    public byte[] getTxFrequency() {
        return cTxFreQuency_d;
    }

    public void setTxFrequency(byte[] txFrequency) {
        // Keeps the caller's array itself, so the caller's later writes to it show up here.
        this.cTxFreQuency_d = txFrequency;
    }

    public byte[] getRxFrequency() {
        return cRxFreQuency_e;
    }

    public void setRxFrequency(byte[] rxFrequency) {
        this.cRxFreQuency_e = rxFrequency;
    }

    public int getColorCode() {
        return uiColorCode_f;
    }

    public void setColorCode(int colorCode) {
        this.uiColorCode_f = colorCode;
    }

    public int getSlot() {
        return uiSlot_g;
    }

    public void setSlot(int slot) {
        this.uiSlot_g = slot;
    }

    public byte getStatus() {
        return cStatus_a;
    }

    public void setStatus(byte status) {
        this.cStatus_a = status;
    }

    public byte[] getSnNumber() {
        return cSnNumber_b;
    }

    public void setSnNumber(byte[] snNumber) {
        this.cSnNumber_b = snNumber;
    }

    public int getDeviceId() {
        return uiDeviceId_c;
    }

    public void setDeviceId(int deviceId) {
        this.uiDeviceId_c = deviceId;
    }

    public byte[] getDspVersion() {
        return cDspVersion_h;
    }

    public void setDspVersion(byte[] dspVersion) {
        this.cDspVersion_h = dspVersion;
    }

    public byte[] getArmVersion() {
        return cArmVersion_i;
    }

    public void setArmVersion(byte[] armVersion) {
        this.cArmVersion_i = armVersion;
    }

    /**
     * Field-named getters: each returns the same value as its plain twin, e.g. getcSnNumber_b()
     * and getSnNumber() hand back one array.
     */
    public byte getcStatus_a() {
        return cStatus_a;
    }

    public byte[] getcSnNumber_b() {
        return cSnNumber_b;
    }

    public int getUiDeviceId_c() {
        return uiDeviceId_c;
    }

    public byte[] getcTxFreQuency_d() {
        return cTxFreQuency_d;
    }

    public byte[] getcRxFreQuency_e() {
        return cRxFreQuency_e;
    }

    public int getUiColorCode_f() {
        return uiColorCode_f;
    }

    public int getUiSlot_g() {
        return uiSlot_g;
    }

    public byte[] getcDspVersion_h() {
        return cDspVersion_h;
    }

    public byte[] getcArmVersion_i() {
        return cArmVersion_i;
    }
}
