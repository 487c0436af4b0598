/*
 * Turns a route point from the task detail into the form the map side uses, and gives each point a
 * key that identifies its placement. generateByActivityPoint is the one bridge from
 * TaskDetailInfo.ActivityPointsBean. key is built only from fields that describe where and what
 * the point is.
 */
package com.brivaren.spark.pojo;

import com.brivaren.spark.util.CommonUtils;

/**
 * 地图上的任务点。type 0 is the destination, 1 a task point; reach tells whether the user has
 * signed in there.
 */
public class TaskPointInfo {
    private String id;
    private String title;
    private String desc;
    private double latitude;
    private double longitude;
    private double altitude;
    private int index;
    private int level;
    private int type;
    private int signInCount;
    private boolean reach;

    /**
     * Level 0 becomes the destination; the level is also the index.
     */
    public static TaskPointInfo generateByActivityPoint(TaskDetailInfo.ActivityPointsBean point) {
        TaskPointInfo info = new TaskPointInfo();
        // Only level exactly 0 yields type 0; any other level, negative ones included, yields 1.
        // For example level 3 gives type 1 with index 3 and level 3.
        info.setType(point.getLevel() == 0 ? 0 : 1);
        info.setId(point.getId());
        info.setTitle(point.getName());
        info.setDesc(point.getAddress());
        info.setLatitude(point.getLatitude());
        info.setLongitude(point.getLongitude());
        info.setIndex(point.getLevel());
        info.setLevel(point.getLevel());
        // The route point's throughPointCount becomes this signInCount; altitude is never set here
        // and stays 0.0.
        info.setSignInCount(point.getThroughPointCount());
        info.setReach(point.isUserState());
        return info;
    }

    /**
     * Changes when the point is moved, renamed or re-ordered, not when someone signs in.
     */
    public String key() {
        // Joins id, title, desc, latitude, longitude and level with ';' and hashes the text
        // through CommonUtils.hashKey. Doubles use Java's default text, so id "a", title "Gate",
        // desc null, 30.5, 120.25 and level 2 give "a;Gate;null;30.5;120.25;2". Index, type,
        // altitude and the sign-in fields are left out.
        return CommonUtils.hashKey(id + ";" + title + ";" + desc + ";" + latitude + ";" + longitude + ";" + level);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSignInCount() {
        return signInCount;
    }

    public void setSignInCount(int signInCount) {
        this.signInCount = signInCount;
    }

    public boolean isReach() {
        return reach;
    }

    public void setReach(boolean reach) {
        this.reach = reach;
    }
}
