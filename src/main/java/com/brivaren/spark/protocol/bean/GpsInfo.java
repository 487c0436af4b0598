/*
 * Carries one GPS fix as plain mutable fields that are filled one at a time through setters and
 * read back through getters; toString writes every field, so a logged fix shows the whole record,
 * the online flag included.
 */
package com.brivaren.spark.protocol.bean;

/**
 * One radio fix from a GPS batch (WGS-84).
 */
public class GpsInfo {
    /**
     * Each setter stores its argument as given, with no range or unit check, so a fix holds
     * whatever values the code that builds it passes in.
     */
    private long time;
    private boolean sos;
    private int deviceId;
    private double latitude;
    private double longitude;
    private float altitude;
    private float accuracy;
    private float speed;
    private boolean onLine;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSos() {
        return sos;
    }

    public void setSos(boolean sos) {
        this.sos = sos;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    @Override
    public String toString() {
        // Fields are joined in declaration order, time first, into one line of text.
        return "GpsInfo{time=" + time + ", sos=" + sos + ", deviceId=" + deviceId
                + ", latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude
                + ", accuracy=" + accuracy + ", speed=" + speed + ", onLine=" + onLine + '}';
    }
}
