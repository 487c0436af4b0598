/*
 * Mutable holder for a fixed set of values: a success flag, a serial code, a device id, send and
 * receive frequencies, a color code, a slot and two version strings, each with its own getter and
 * setter. Nothing here checks or converts the values. toString prints every field on one line.
 */
package com.brivaren.spark.protocol.bean;

public class PairInfo {
    private boolean isSuccess;
    private String serialCode;
    private int deviceId;
    private double sendFreq;
    private double recvFreq;
    private int colorCode;
    private int slot;

    // 硬件版本的信息
    private String dspVersion; // DSP 硬件版本
    private String armVersion; // ARM 硬件版本

    /**
     * Fields start at Java defaults: false, 0, 0.0, and null for the strings.
     */
    public PairInfo() {
    }

    public double getSendFreq() {
        return sendFreq;
    }

    public void setSendFreq(double sendFreq) {
        this.sendFreq = sendFreq;
    }

    public double getRecvFreq() {
        return recvFreq;
    }

    public void setRecvFreq(double recvFreq) {
        this.recvFreq = recvFreq;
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

    /**
     * The boolean is exposed as isSuccess and setSuccess, so bean tools see the property as
     * "success" rather than "isSuccess".
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null serial code prints as
        // serialCode='null'.
        return "PairInfo{" +
                "isSuccess=" + isSuccess +
                ", serialCode='" + serialCode + '\'' +
                ", deviceId=" + deviceId +
                ", sendFreq=" + sendFreq +
                ", recvFreq=" + recvFreq +
                ", colorCode=" + colorCode +
                ", slot=" + slot +
                ", dspVersion='" + dspVersion + '\'' +
                ", armVersion='" + armVersion + '\'' +
                '}';
    }

    public String getSerialCode() {
        return serialCode;
    }

    public void setSerialCode(String serialCode) {
        this.serialCode = serialCode;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDspVersion() {
        return dspVersion;
    }

    public void setDspVersion(String dspVersion) {
        this.dspVersion = dspVersion;
    }

    public String getArmVersion() {
        return armVersion;
    }

    public void setArmVersion(String armVersion) {
        this.armVersion = armVersion;
    }
}
