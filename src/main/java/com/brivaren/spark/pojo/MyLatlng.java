/*
 * Mutable position point with public fields. It is built from raw coordinates or an AMap LatLng,
 * and latLng() converts it back.
 */
package com.brivaren.spark.pojo;

import com.amap.api.maps.model.LatLng;

public final class MyLatlng {
    public boolean isRecord;
    public double latitude;
    public double longitude;
    public long createTime;
    public int groupId;
    /**
     * Stays 0 unless the eight-argument constructor sets it.
     */
    public int sourceType = 0;
    /**
     * No constructor sets this; it is false until assigned directly.
     */
    public boolean isOnline;
    public float altitude;
    public String taskId;

    public MyLatlng(double latitude, double longitude) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        isRecord = false;
    }

    /**
     * Copies the two coordinates only; createTime, groupId, altitude and taskId keep their
     * defaults of 0 or null.
     */
    public MyLatlng(LatLng latLng) {
        super();
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        isRecord = false;
    }

    public MyLatlng(boolean isRecord, double latitude, double longitude) {
        super();
        this.isRecord = isRecord;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public MyLatlng(boolean isRecord, double latitude, double longitude, long createTime, int groupId, int sourceType, float altitude, String taskId) {
        super();
        this.isRecord = isRecord;
        this.latitude = latitude;
        this.longitude = longitude;
        this.createTime = createTime;
        this.groupId = groupId;
        this.sourceType = sourceType;
        this.altitude = altitude;
        this.taskId = taskId;
    }

    /**
     * Builds a new LatLng on each call, so later field changes do not show up in results already
     * returned.
     */
    public LatLng latLng() {
        LatLng latLng = new LatLng(latitude, longitude);
        return latLng;
    }
}
