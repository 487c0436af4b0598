/*
 * Clock-in request body holding an activity id and an activity point id, both plain strings that
 * stay null until their setters run.
 */
package com.brivaren.spark.http.request;

public class ClockInRequest {

    private String activityId;
    private String activityPointId;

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

}
