package com.brivaren.spark.pojo;

/**
 * One row of api/activity/getactivitymemberlist: a user in one task of the task tree.
 */
public class TaskUserInfo {
    private String activityId;
    private int type;
    private int level;
    private UserInfo userData;
    private DeviceInfo userDevice;

    public String getActivityId() {
        return activityId;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public UserInfo getUserData() {
        return userData;
    }

    public DeviceInfo getUserDevice() {
        return userDevice;
    }
}
