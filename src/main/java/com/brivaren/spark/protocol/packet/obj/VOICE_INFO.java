package com.brivaren.spark.protocol.packet.obj;

/**
 * One voice frame for a device, with its valid and start/end flags.
 */
public class VOICE_INFO {

    private int deviceId;

    private byte validFlag; //判断语音帧是否有效
    private byte startEndFlag; //起，始帧标志

    /**
     * Starts as a 320-byte buffer. setSoundFrame replaces it with the given array without checking
     * its length.
     */
    private byte[] soundFrame = new byte[320];

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public byte getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(byte validFlag) {
        this.validFlag = validFlag;
    }

    public byte getStartEndFlag() {
        return startEndFlag;
    }

    public void setStartEndFlag(byte startEndFlag) {
        this.startEndFlag = startEndFlag;
    }

    public byte[] getSoundFrame() {
        return soundFrame;
    }

    public void setSoundFrame(byte[] soundFrame) {
        this.soundFrame = soundFrame;
    }
}
