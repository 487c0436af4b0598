/*
 * Holds the task, the point and the paging for one query of clock-ins; it has only setters, so its
 * values are read from the private fields.
 */
package com.brivaren.spark.http.request;

/**
 * Clock-ins at one task point (api/activity/getclockindetail).
 */
public class ClickInListRequest {
    private String activityId;
    private String activityPointId;
    /**
     * Paging offset and page size, both 0 until set; e.g. skip 20 with max 10 asks for the third
     * page of ten.
     */
    private int skipCount;
    private int maxResultCount;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityPointId(String activityPointId) {
        this.activityPointId = activityPointId;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }
}
