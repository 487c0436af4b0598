package com.brivaren.spark.protocol.bean;

/**
 * The radio's SCO recording state, with the id of the radio that talks (0 when not given).
 */
public class ScoRecordInfo {
    private int deviceId;
    private boolean state;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
