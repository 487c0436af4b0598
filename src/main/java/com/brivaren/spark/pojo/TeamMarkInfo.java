/*
 * Mutable, Serializable carrier for a new photo mark, filled through setters and passable in an
 * Intent extra. The picture is referred to by the imgPath string rather than held as data. The
 * coordinates are plain doubles with no range check, so an unset position reads as 0.0, 0.0.
 */
package com.brivaren.spark.pojo;

import java.io.Serializable;

/**
 * A photo mark to add at the user's position in a task: who, which task, where and the picture.
 */
public class TeamMarkInfo implements Serializable {
    private String memberId;
    private String teamId;
    private double altitude;
    private double latitude;
    private double longitude;
    /**
     * A path string only; the file it names is not opened or checked here.
     */
    private String imgPath;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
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

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
