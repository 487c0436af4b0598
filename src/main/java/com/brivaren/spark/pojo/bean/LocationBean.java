/*
 * Holds one position fix with its source, timing and task context, and converts it to the two
 * point types the map code uses. latLng gives an AMap LatLng from the coordinates alone, and
 * myLatlng packs most other fields into a MyLatlng. The bean is mutable and Serializable, so it
 * can be passed in an Intent extra.
 */
package com.brivaren.spark.pojo.bean;

import com.amap.api.maps.model.LatLng;
import com.brivaren.spark.pojo.MyLatlng;

import java.io.Serializable;

/**
 * One position fix of a user. locationType 0 is the phone (AMap), 1 the radio; time and
 * upLoadTime are ms.
 */
public class LocationBean implements Serializable {
    private String userId;
    private String activityId;
    private double latitude;
    private double longitude;
    private float altitude;
    private double speed;
    private float accuracy;
    private long time;
    /**
     * Stays 0 until setUpLoadTime runs; it is independent of time.
     */
    private long upLoadTime;
    private int groupId;
    private int locationType;
    private boolean record;
    private boolean sos;

    public LocationBean() {
    }

    public LocationBean(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Narrows altitude to float, which keeps about seven significant digits, so 1234.5678901
        // is stored as roughly 1234.5679; all other fields stay zero, false or null.
        this.altitude = (float) altitude;
    }

    /**
     * Creates a new LatLng on each call; altitude and the other fields are dropped.
     */
    public LatLng latLng() {
        return new LatLng(latitude, longitude);
    }

    public MyLatlng myLatlng() {
        // Arguments are positional, and groupId and locationType are both ints, so swapping them
        // would still compile. userId, speed, accuracy, upLoadTime and sos are not passed.
        return new MyLatlng(record, latitude, longitude, time, groupId, locationType, altitude, activityId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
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

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getUpLoadTime() {
        return upLoadTime;
    }

    public void setUpLoadTime(long upLoadTime) {
        this.upLoadTime = upLoadTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isSos() {
        return sos;
    }

    public void setSos(boolean sos) {
        this.sos = sos;
    }
}
