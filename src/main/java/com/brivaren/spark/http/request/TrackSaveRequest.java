/*
 * Summary figures for one finished track, set one by one through setters.
 */
package com.brivaren.spark.http.request;

/**
 * Track summary saved by api/trail/save; totalTime is HH:MM:SS text.
 */
public class TrackSaveRequest {
    private String activityId;
    private String name;
    private String type;
    /**
     * Speeds, mileage and climb are floats that default to 0. No unit is fixed here, so callers
     * must agree on one.
     */
    private float fastestSpeed;
    private float totalMileage;
    private float totalClimb;
    /**
     * Text, not a number of seconds; e.g. 1 hour 5 minutes 9 seconds is "01:05:09".
     */
    private String totalTime;
    /**
     * Stored alongside the fastest speed; both are whatever the caller last set.
     */
    private float currentSpeed;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFastestSpeed(float fastestSpeed) {
        this.fastestSpeed = fastestSpeed;
    }

    public void setTotalMileage(float totalMileage) {
        this.totalMileage = totalMileage;
    }

    public void setTotalClimb(float totalClimb) {
        this.totalClimb = totalClimb;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setCurrentSpeed(float currentSpeed) {
        this.currentSpeed = currentSpeed;
    }
}
