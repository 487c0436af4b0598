package com.brivaren.spark.http.request;

/**
 * New state of a member's early warning in a task.
 */
public class EarlyWarningStatusRequest {
    private String activityId;
    private String memberId;
    private int earlyWarningState;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setEarlyWarningState(int earlyWarningState) {
        this.earlyWarningState = earlyWarningState;
    }
}
