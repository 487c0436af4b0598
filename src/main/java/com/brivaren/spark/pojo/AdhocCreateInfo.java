/*
 * Notice that a member created an ad hoc network within a task, filled through setters only.
 */
package com.brivaren.spark.pojo;

/**
 * 组网创建通知：谁在哪个任务里建了网
 */
public class AdhocCreateInfo {
    private String activityId;
    private String memberId;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
