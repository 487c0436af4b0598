/*
 * Names a task and the members whose last positions are wanted.
 */
package com.brivaren.spark.http.request;

import java.util.List;

/**
 * Last known places of a task's members (api/activity/getlastlocation).
 */
public class LastLocationRequest {
    private String activityId;
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up in
     * this request.
     */
    private List<String> memberIds;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }
}
