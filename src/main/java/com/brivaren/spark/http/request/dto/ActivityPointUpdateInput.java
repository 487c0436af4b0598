/*
 * One route point of a task update: a name and address, a level for its place in the route, and a
 * coordinate pair, all filled through setters only.
 */
package com.brivaren.spark.http.request.dto;

/**
 * 任务更新里的路线点。level 0 is the destination.
 */
public class ActivityPointUpdateInput {
    private String id;
    /**
     * The task the point belongs to, while id is the point's own.
     */
    private String activityId;
    private String name;
    private String address;
    private int level;
    private double latitude;
    private double longitude;

    public void setId(String id) {
        this.id = id;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
