/*
 * Carries one task id, a start time and paging for a chat query, filled through setters only.
 */
package com.brivaren.spark.http.request;

/**
 * Chat messages of a task after beginTime (UTC text).
 */
public class GetChatListRequest {
    private String activityId;
    /**
     * A string, so the caller formats and converts the time; nothing here checks it.
     */
    private String beginTime;
    /**
     * Offset and page size, both 0 until set.
     */
    private int skipCount;
    private int maxResultCount;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public void setMaxResultCount(int maxResultCount) {
        this.maxResultCount = maxResultCount;
    }
}
