/*
 * Plain mutable holder for one clock-in record: activity, activity point and member ids, a sort
 * number and a clock-in time, each with a getter and setter.
 */
package com.brivaren.spark.pojo;

public class ClockInInfo {
    private String activityId;
    private String activityPointId;
    private String memberId;
    private int clockInSort;
    /**
     * Kept as text; nothing in this class parses or checks it, so whatever format it is given is
     * stored unchanged.
     */
    private String clockInTime;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityPointId() {
        return activityPointId;
    }

    public void setActivityPointId(String activityPointId) {
        this.activityPointId = activityPointId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getClockInSort() {
        return clockInSort;
    }

    public void setClockInSort(int clockInSort) {
        this.clockInSort = clockInSort;
    }

    public String getClockInTime() {
        return clockInTime;
    }

    public void setClockInTime(String clockInTime) {
        this.clockInTime = clockInTime;
    }
}
