/*
 * Holds one point of a task route as a mutable, Serializable bean, so it can travel in an Intent
 * extra or Bundle. Either constructor leaves unset fields at their defaults, and nothing here
 * checks that levels are unique or contiguous.
 */
package com.brivaren.spark.pojo;

import java.io.Serializable;

/**
 * 任务路线上的一个点。level 0 is the destination, other levels are task points in order.
 */
public class TaskPoint implements Serializable {
    private String id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private int level;
    /**
     * Separate from throughPointCount; the two are set independently and never reconciled here.
     */
    private int signInCount;
    private int throughPointCount;
    private boolean userState;

    /**
     * Leaves level at 0, so a point built this way counts as the destination until setLevel is
     * called.
     */
    public TaskPoint() {
    }

    /**
     * Coordinates stay 0.0, 0.0 and id stays null until their setters run.
     */
    public TaskPoint(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSignInCount() {
        return signInCount;
    }

    public void setSignInCount(int signInCount) {
        this.signInCount = signInCount;
    }

    public void setThroughPointCount(int throughPointCount) {
        this.throughPointCount = throughPointCount;
    }

    public void setUserState(boolean userState) {
        this.userState = userState;
    }
}
