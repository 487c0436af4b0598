/*
 * Read-only view of one saved track with its totals and the owner's profile. It has getters only,
 * so values come from direct field filling, and unfilled ones stay null or zero.
 */
package com.brivaren.spark.pojo;

/**
 * A saved track (api/trail/getlist); type 0 member, 1 onlooker, else rescue.
 */
public class TrackItemInfo2 {
    private String id;
    private String activityId;
    private String memberId;
    private String userId;
    private String name;
    private int type;
    private String beginRecordTime;
    private String finishRecordTime;
    /**
     * totalTime is a string kept apart from the begin and finish times; nothing recomputes it from
     * them.
     */
    private String totalTime;
    private double totalMileage;
    /**
     * Climb and fastest speed are floats while mileage is a double; no units are fixed here.
     */
    private float totalClimb;
    private float fastestSpeed;
    private UserInfo userData;

    public String getId() {
        return id;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getBeginRecordTime() {
        return beginRecordTime;
    }

    public String getFinishRecordTime() {
        return finishRecordTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public double getTotalMileage() {
        return totalMileage;
    }

    public float getTotalClimb() {
        return totalClimb;
    }

    public float getFastestSpeed() {
        return fastestSpeed;
    }

    public UserInfo getUserData() {
        return userData;
    }
}
