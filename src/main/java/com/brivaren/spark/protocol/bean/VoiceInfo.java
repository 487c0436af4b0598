/*
 * Mutable holder for three values: a string device id, a double named second and a voice data
 * string, each with a getter and setter.
 */
package com.brivaren.spark.protocol.bean;

public class VoiceInfo {
    private String deviceId;
    private double second;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public double getSecond() {
        return second;
    }

    public void setSecond(double second) {
        this.second = second;
    }

    public String getVoiceData() {
        return voiceData;
    }

    public void setVoiceData(String voiceData) {
        this.voiceData = voiceData;
    }

    private String voiceData;
}
