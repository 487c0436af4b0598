/*
 * Mutable holder for a position report: an int time, SOS and online bytes, a device id, 8-byte
 * latitude and longitude arrays, and float altitude, accuracy and speed. getRealTime is the only
 * computed value. It turns the time field into epoch milliseconds on the current day.
 */
package com.brivaren.spark.protocol.packet.obj;

import com.blankj.utilcode.util.TimeUtils;

import java.util.Date;

public class GPS_INFO2 {
    private int uiTime_a;
    private byte cSosFlag_b;
    private int uiDeviceId_c;
    private byte[] cLatitude_d = new byte[8];
    private byte[] cLongtitude_e = new byte[8];
    private float fAltitude_f;
    private float fAccuracy_g;
    private float fSpeed_h;
    private byte cOnlineFlag_i;

    // 当天日期加上设备上报时间的时分秒
    public long getRealTime() {
        // The mask reads the int as unsigned, so -1 becomes 4294967295 rather than a negative
        // count of seconds.
        long time = this.uiTime_a & 0xFFFFFFFFL;
        long millis = time * 1000L;
        // Only the clock part survives the HH:mm:ss formatting, and whole days are dropped. For
        // example, 3661 seconds formatted in UTC is 01:01:01, and the result is that clock time on
        // today's date, in milliseconds.
        return TimeUtils.string2Millis(
                TimeUtils.date2String(
                        new Date(System.currentTimeMillis()), "yyyy-MM-dd ")
                        + TimeUtils.date2String(
                        new Date(millis), "HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
    }

    public float getfSpeed_h() {
        return fSpeed_h;
    }

    public void setfSpeed_h(float fSpeed_h) {
        this.fSpeed_h = fSpeed_h;
    }

    public byte getcOnlineFlag_i() {
        return cOnlineFlag_i;
    }

    public void setcOnlineFlag_i(byte cOnlineFlag_i) {
        this.cOnlineFlag_i = cOnlineFlag_i;
    }

    public int getUiTime_a() {
        return uiTime_a;
    }

    public void setUiTime_a(int uiTime_a) {
        this.uiTime_a = uiTime_a;
    }

    public byte getcSosFlag_b() {
        return cSosFlag_b;
    }

    public void setcSosFlag_b(byte cSosFlag_b) {
        this.cSosFlag_b = cSosFlag_b;
    }

    public int getUiDeviceId_c() {
        return uiDeviceId_c;
    }

    public void setUiDeviceId_c(int uiDeviceId_c) {
        this.uiDeviceId_c = uiDeviceId_c;
    }

    /**
     * Returns the stored array, not a copy; the longitude getter does the same.
     */
    public byte[] getcLatitude_d() {
        return cLatitude_d;
    }

    public void setcLatitude_d(byte[] cLatitude_d) {
        this.cLatitude_d = cLatitude_d;
    }

    public byte[] getcLongtitude_e() {
        return cLongtitude_e;
    }

    public void setcLongtitude_e(byte[] cLongtitude_e) {
        this.cLongtitude_e = cLongtitude_e;
    }

    public float getfAltitude_f() {
        return fAltitude_f;
    }

    public void setfAltitude_f(float fAltitude_f) {
        this.fAltitude_f = fAltitude_f;
    }

    public float getfAccuracy_g() {
        return fAccuracy_g;
    }

    public void setfAccuracy_g(float fAccuracy_g) {
        this.fAccuracy_g = fAccuracy_g;
    }
}
