/*
 * Holds only the id of the task to leave, set through its one setter.
 */
package com.brivaren.spark.http.request;

/**
 * Leaving a task (api/activity/exit).
 */
public class TaskExitRequest {
    private String activityId;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
