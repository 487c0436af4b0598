/*
 * Asks for a page of one task's track points within a time window, and carries a userId as well.
 */
package com.brivaren.spark.http.request;

/**
 * Page of a task's track points (api/position/getlist); sync times are UTC text.
 */
public class TrackSyncRequest {
    private String activityId;
    /**
     * Both times are strings, so the caller formats and converts them; nothing here checks that
     * begin comes before end.
     */
    private String syncBeginTime;
    private String syncEndTime;
    /**
     * Offset and page size, 0 until set; e.g. skip 0 with max 200 gives the first 200 points.
     */
    private int skipCount;
    private int maxResultCount;
    private String userId;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setSyncBeginTime(String syncBeginTime) {
        this.syncBeginTime = syncBeginTime;
    }

    public void setSyncEndTime(String syncEndTime) {
        this.syncEndTime = syncEndTime;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
