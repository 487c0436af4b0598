/*
 * One position fix together with the task, user and group it belongs to.
 */
package com.brivaren.spark.http.request;

/**
 * One track point for api/position/upload; time is UTC text.
 */
public class UplocadLocationRequest {
    private String activityId;
    private String userId;
    /**
     * accuracy and altitude are floats while latitude and longitude are doubles, so a double
     * accuracy or altitude must be narrowed by the caller before it is set.
     */
    private float accuracy;
    private float altitude;
    /**
     * Doubles keep full coordinate precision, and both default to 0.0 if unset.
     */
    private double latitude;
    private double longitude;
    private String time;
    /**
     * An int that defaults to 0 when not set.
     */
    private int groupId;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
