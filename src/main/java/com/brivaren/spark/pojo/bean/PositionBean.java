/*
 * Read-only track point with getters only; latLng turns its coordinates into an AMap LatLng,
 * dropping altitude, groupId and time.
 */
package com.brivaren.spark.pojo.bean;

import com.amap.api.maps.model.LatLng;

/**
 * A recorded track point; time is "yyyy-MM-dd HH:mm:ss".
 */
public class PositionBean {
    private double latitude;
    private double longitude;
    private double altitude;
    private int groupId;
    /**
     * Stored as the raw string; nothing here parses it.
     */
    private String time;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTime() {
        return time;
    }

    public LatLng latLng() {
        return new LatLng(latitude, longitude);
    }
}
