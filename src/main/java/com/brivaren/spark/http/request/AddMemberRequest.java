package com.brivaren.spark.http.request;

import java.util.List;

/**
 * Adding members to a task (api/activity/addmember): the task and the members' ids.
 */
public class AddMemberRequest {
    private String activityId;
    private List<String> memberIds;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }
}
