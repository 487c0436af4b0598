/*
 * Request body pairing an activity id with the new notice text; both strings are stored as given
 * and stay null until set.
 */
package com.brivaren.spark.http.request;

public class UpdateNotice {
    private String activityId;
    private String notice;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
