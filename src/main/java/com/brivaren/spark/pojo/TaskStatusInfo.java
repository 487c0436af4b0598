/*
 * Carries a team's progress flags as reported elsewhere: whether the end time has passed, plus
 * completed, finished and dissolved states, each with its own time string. It has no logic beyond
 * getters and setters.
 */
package com.brivaren.spark.pojo;

public class TaskStatusInfo {

    /**是否到达结束时间*/
    private boolean isEndTimeReached;

    /**团队完成状态*/
    private String completedTime;
    /**
     * Each state pairs a time string with a boolean that are set independently. Nothing here keeps
     * them consistent, so a flag may be true while its time is null, or the reverse.
     */
    private boolean isCompleted;

    /**团队结束状态*/
    private String finishedTime;
    private boolean isFinished;

    /**团队散伙状态*/
    private String dissolutionedTime;
    private boolean isDissolutioned;

    /**
     * The end-time flag has no time string of its own, unlike the other three states.
     */
    public boolean isEndTimeReached() {
        return isEndTimeReached;
    }

    public void setEndTimeReached(boolean endTimeReached) {
        isEndTimeReached = endTimeReached;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public String getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public String getDissolutionedTime() {
        return dissolutionedTime;
    }

    public void setDissolutionedTime(String dissolutionedTime) {
        this.dissolutionedTime = dissolutionedTime;
    }

    public boolean isDissolutioned() {
        return isDissolutioned;
    }

    public void setDissolutioned(boolean dissolutioned) {
        isDissolutioned = dissolutioned;
    }

}
