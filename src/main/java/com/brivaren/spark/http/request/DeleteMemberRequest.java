package com.brivaren.spark.http.request;

import java.util.List;

/**
 * Removing members from a task (api/activity/deletemember): the task and the members' ids.
 */
public class DeleteMemberRequest {
    private String activityId;
    private List<String> memberIds;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }
}
