/*
 * One holder serves two kinds of rename. A caller fills either the task trio or the contact pair
 * and leaves the other fields null.
 */
package com.brivaren.spark.http.request;

/**
 * A remark name for a task member (activityId, memberId, activityRemarkName) or for a contact
 * (memberId, remarkName).
 */
public class RemarkNameRequest {
    private String activityId;
    /**
     * memberId is shared by both uses; nothing here stops both names from being set at once.
     */
    private String memberId;
    private String activityRemarkName;
    private String remarkName;

    /**
     * Each of the four fields has a getter as well as a setter, so a filled request can be read
     * back, for example to update local data after the call.
     */
    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getActivityRemarkName() {
        return activityRemarkName;
    }

    public void setActivityRemarkName(String activityRemarkName) {
        this.activityRemarkName = activityRemarkName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }
}
