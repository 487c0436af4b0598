package com.brivaren.spark.http.request;

import java.util.List;

/**
 * Members of a task (api/activity/getactivitymemberlist); no memberIds means all.
 */
public class TaskUserRequest {
    private String activityId;
    private List<String> memberIds;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }
}
