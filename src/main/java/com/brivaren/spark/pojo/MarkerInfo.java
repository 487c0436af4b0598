/*
 * Holds one map mark: where it was taken, its picture and name, the server time, and the device,
 * member and task it belongs to. It is a plain mutable bean with the implicit no-argument
 * constructor, filled one setter at a time. myLatlng is its one derived view, turning the stored
 * coordinates into a MyLatlng for map code.
 */
package com.brivaren.spark.pojo;

/**
 * 打点标记（api/mark/*）。imgData is the picture, dateTime the server time string.
 */
public class MarkerInfo {
    private String id;
    private double latitude;
    private double longitude;
    /**
     * Kept with the mark but not passed on by myLatlng, which uses only latitude and longitude.
     */
    private double altitude;
    private String imgData;
    private String markName;
    private String dateTime;
    private String deviceModel;
    private String deviceName;
    private String memberId;
    private String activityId;

    /**
     * Builds a new MyLatlng on every call from latitude then longitude, so edits to the result
     * never reach this mark.
     */
    public MyLatlng myLatlng() {
        return new MyLatlng(latitude, longitude);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
