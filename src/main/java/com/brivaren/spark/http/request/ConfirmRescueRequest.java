package com.brivaren.spark.http.request;

/**
 * A rescuer takes on (or not) a member's early warning in a task.
 */
public class ConfirmRescueRequest {
    private String taskId;
    private String memberId;
    private boolean confirmRescue;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setConfirmRescue(boolean confirmRescue) {
        this.confirmRescue = confirmRescue;
    }
}
