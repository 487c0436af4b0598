/*
 * Mutable holder for one GPS report. It holds a device id, a validity byte, a latitude and a
 * longitude each split into integer degrees, float minutes and a hemisphere byte, a satellite
 * count, speed, altitude and an accuracy factor. It also holds a 28-byte time array and three
 * 3-byte arrays. Nothing is parsed here: values arrive through setters, and toString renders all
 * of them.
 */
package com.brivaren.spark.protocol.packet.obj;

import java.util.Arrays;

public class GPS_INFO {
    private int uiDeviceId_a; // ID
    private byte cGpsInfoValid_b; // gps 信息有效 1：有效 0：无效
    /**
     * Each one-byte field is followed by a three-byte array, so each such pair spans four bytes.
     */
    private byte[] cRsd0_c = new byte[3];
    /**
     * Kept as raw bytes; nothing here decodes them into a time.
     */
    private byte[] cDataTime_d = new byte[28];// 时间
    private int uiLatitudeD_e; // 纬度
    /**
     * Combining the parts is left to callers: 30 degrees with 15.0 minutes is 30.25 degrees, and
     * an indicator of 1 marks it as south.
     */
    private float fLatitudeM_f; // 纬度分 0～60
    private byte cN_S_Indicator_g; // 北纬南纬指示，0：北纬 1：南纬
    private byte[] cRsd1_h = new byte[3];
    private int uiLongitudeD_i; // 经度
    private float fLongitudeM_j; // 经度分 0～60
    private byte cE_W_Indicator_k; // 东经西经指示，0：东经 1：西经
    private byte[] cRsd2_l = new byte[3];
    private int uiNumofSatellite_m; // 接收到的卫星数量
    private float fFllorSpeed_n; // 地面速度
    private float fFaltitudeHigh_o; // 海拔高度 单位 m
    private float fPositionAccuacyFactor_p; // 单精度位置精度因子 范围0~99.99 其中整数 和小数各两位

    public int getUiDeviceId_a() {
        return uiDeviceId_a;
    }

    public void setUiDeviceId_a(int uiDeviceId_a) {
        this.uiDeviceId_a = uiDeviceId_a;
    }

    public byte getcGpsInfoValid_b() {
        return cGpsInfoValid_b;
    }

    public void setcGpsInfoValid_b(byte cGpsInfoValid_b) {
        this.cGpsInfoValid_b = cGpsInfoValid_b;
    }

    /**
     * Returns the stored array itself, not a copy, so writes by the caller change this object; the
     * same holds for every array getter here.
     */
    public byte[] getcRsd0_c() {
        return cRsd0_c;
    }

    /**
     * Stores the caller's array in place of the sized default; an array of another length, or
     * null, is kept as given.
     */
    public void setcRsd0_c(byte[] cRsd0_c) {
        this.cRsd0_c = cRsd0_c;
    }

    public byte[] getcDataTime_d() {
        return cDataTime_d;
    }

    public void setcDataTime_d(byte[] cDataTime_d) {
        this.cDataTime_d = cDataTime_d;
    }

    public int getUiLatitudeD_e() {
        return uiLatitudeD_e;
    }

    public void setUiLatitudeD_e(int uiLatitudeD_e) {
        this.uiLatitudeD_e = uiLatitudeD_e;
    }

    public float getfLatitudeM_f() {
        return fLatitudeM_f;
    }

    public void setfLatitudeM_f(float fLatitudeM_f) {
        this.fLatitudeM_f = fLatitudeM_f;
    }

    public byte getcN_S_Indicator_g() {
        return cN_S_Indicator_g;
    }

    public void setcN_S_Indicator_g(byte cN_S_Indicator_g) {
        this.cN_S_Indicator_g = cN_S_Indicator_g;
    }

    public byte[] getcRsd1_h() {
        return cRsd1_h;
    }

    public void setcRsd1_h(byte[] cRsd1_h) {
        this.cRsd1_h = cRsd1_h;
    }

    public int getUiLongitudeD_i() {
        return uiLongitudeD_i;
    }

    public void setUiLongitudeD_i(int uiLongitudeD_i) {
        this.uiLongitudeD_i = uiLongitudeD_i;
    }

    public float getfLongitudeM_j() {
        return fLongitudeM_j;
    }

    public void setfLongitudeM_j(float fLongitudeM_j) {
        this.fLongitudeM_j = fLongitudeM_j;
    }

    public byte getcE_W_Indicator_k() {
        return cE_W_Indicator_k;
    }

    public void setcE_W_Indicator_k(byte cE_W_Indicator_k) {
        this.cE_W_Indicator_k = cE_W_Indicator_k;
    }

    public byte[] getcRsd2_l() {
        return cRsd2_l;
    }

    public void setcRsd2_l(byte[] cRsd2_l) {
        this.cRsd2_l = cRsd2_l;
    }

    public int getUiNumofSatellite_m() {
        return uiNumofSatellite_m;
    }

    public void setUiNumofSatellite_m(int uiNumofSatellite_m) {
        this.uiNumofSatellite_m = uiNumofSatellite_m;
    }

    public float getfFllorSpeed_n() {
        return fFllorSpeed_n;
    }

    public void setfFllorSpeed_n(float fFllorSpeed_n) {
        this.fFllorSpeed_n = fFllorSpeed_n;
    }

    public float getfFaltitudeHigh_o() {
        return fFaltitudeHigh_o;
    }

    public void setfFaltitudeHigh_o(float fFaltitudeHigh_o) {
        this.fFaltitudeHigh_o = fFaltitudeHigh_o;
    }

    public float getfPositionAccuacyFactor_p() {
        return fPositionAccuacyFactor_p;
    }

    public void setfPositionAccuacyFactor_p(float fPositionAccuacyFactor_p) {
        this.fPositionAccuacyFactor_p = fPositionAccuacyFactor_p;
    }

    @Override
    public String toString() {
        // Bytes and array elements print as signed numbers, so 0xFF shows as -1; a null array
        // prints as null.
        return "GPS_INFO{" +
                "uiDeviceId_a=" + uiDeviceId_a +
                ", cGpsInfoValid_b=" + cGpsInfoValid_b +
                ", cRsd0_c=" + Arrays.toString(cRsd0_c) +
                ", cDataTime_d=" + Arrays.toString(cDataTime_d) +
                ", uiLatitudeD_e=" + uiLatitudeD_e +
                ", fLatitudeM_f=" + fLatitudeM_f +
                ", cN_S_Indicator_g=" + cN_S_Indicator_g +
                ", cRsd1_h=" + Arrays.toString(cRsd1_h) +
                ", uiLongitudeD_i=" + uiLongitudeD_i +
                ", fLongitudeM_j=" + fLongitudeM_j +
                ", cE_W_Indicator_k=" + cE_W_Indicator_k +
                ", cRsd2_l=" + Arrays.toString(cRsd2_l) +
                ", uiNumofSatellite_m=" + uiNumofSatellite_m +
                ", fFllorSpee_n=" + fFllorSpeed_n +
                ", fFaltitudeHigh_o=" + fFaltitudeHigh_o +
                ", fPositionAccuacyFactor_p=" + fPositionAccuacyFactor_p +
                '}';
    }
}
