/*
 * Holds one 320-byte voice frame, tagged with a device id, a validity flag and a start/end flag.
 * Values are kept as given: arrays by reference and flags as raw bytes. As in the other packet
 * objects, each field has a plain getter and setter plus a field-named getter for the same value.
 */
package com.brivaren.spark.protocol.packet.obj;

public class VOICE_INFO {

    private int uiDeviceId_a;

    private byte cValidFlag_b; //判断语音帧是否有效
    private byte cStartEndFlag_c; //起，始帧标志

    /**
     * Starts as 320 zero bytes; setSoundFrame swaps in the passed array unchecked.
     */
    private byte[] cSoundFrame_d = new byte[320];

    public int getDeviceId() {
        return uiDeviceId_a;
    }

    public void setDeviceId(int deviceId) {
        this.uiDeviceId_a = deviceId;
    }

    public byte getValidFlag() {
        return cValidFlag_b;
    }

    public void setValidFlag(byte validFlag) {
        this.cValidFlag_b = validFlag;
    }

    public byte getStartEndFlag() {
        return cStartEndFlag_c;
    }

    public void setStartEndFlag(byte startEndFlag) {
        this.cStartEndFlag_c = startEndFlag;
    }

    public byte[] getSoundFrame() {
        return cSoundFrame_d;
    }

    public void setSoundFrame(byte[] soundFrame) {
        this.cSoundFrame_d = soundFrame;
    }

    /**
     * Field-named getters returning the same values as the plain getters above.
     */
    public int getUiDeviceId_a() {
        return uiDeviceId_a;
    }

    public byte getcValidFlag_b() {
        return cValidFlag_b;
    }

    public byte getcStartEndFlag_c() {
        return cStartEndFlag_c;
    }

    public byte[] getcSoundFrame_d() {
        return cSoundFrame_d;
    }
}
