package com.brivaren.spark.pojo;

/**
 * Answer of api/activity/join: the joined task's id and name.
 */
public class TaskJoinInfo {

    private String activityId;
    private String name;

    public String getActivityId() {
        return activityId;
    }

    public String getName() {
        return name;
    }
}
