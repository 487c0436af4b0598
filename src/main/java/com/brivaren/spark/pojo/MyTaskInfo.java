/*
 * Serializable model of a task as the client holds it: schedule, passwords, settings, lifecycle
 * state and the current user's relation to the task. initByDetailInfo fills most fields from a
 * TaskDetailInfo. Points, members, warning status and a few user fields are set separately through
 * setters. Times are kept as strings and turned into numbers on demand with
 * CommonUtils.parseDateTime. getRole turns the numeric userState into a display label.
 */
package com.brivaren.spark.pojo;

import com.brivaren.spark.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every non-transient field, including the cached endTimeValue and both
 * lists, whose non-null elements must also be Serializable.
 */
public class MyTaskInfo implements Serializable {
    private String id;
    private String name;
    private String passWord;
    private String guardPassWord;
    private String followPassWord;
    private String startTime;
    private String endTime;
    private boolean isAutomaticEnd;
    /**
     * Stored and returned as a plain int; this class enforces no unit or range.
     */
    private int effectiveTargetRange;
    private String explain;
    private String notice;
    private String frequencyBand;
    private String launchDateTime;
    private String launchBy;
    private String completedTime;
    /**
     * Each lifecycle flag pairs with a time string (completedTime, finishedTime,
     * dissolutionedTime). initByDetailInfo copies both halves, while the setters change each one
     * on its own.
     */
    private boolean isCompleted;
    private String finishedTime;
    private boolean isFinished;
    private String dissolutionedTime;
    private boolean isDissolutioned;
    private String userArriveTime;
    private boolean isParticipateMission;
    /**
     * Current user's relation to the task; getRole maps 0 to 4 to labels and returns an empty
     * string for any other value.
     */
    private int userState;
    private boolean isVoiceTag;
    private int level;
    private int subActivityCount;
    private String parentId;
    /**
     * Assigned by reference in initByDetailInfo, so it is the same list object the detail info
     * holds.
     */
    private List<String> activityIds;

    public List<String> getActivityIds() {
        return activityIds;
    }

    public void setActivityIds(List<String> activityIds) {
        this.activityIds = activityIds;
    }

    /**
     * Not filled by initByDetailInfo; it stays false unless setVoiceTag is called.
     */
    public boolean isVoiceTag() {
        return isVoiceTag;
    }

    public void setVoiceTag(boolean voiceTag) {
        isVoiceTag = voiceTag;
    }

    /**
     * Cache of the parsed endTime. getEndTimeValue overwrites it on every call, so a value from
     * setEndTimeValue lasts only until the next get.
     */
    private long endTimeValue;
    private String earlyWarningStatus; // 预警状态

    private List<TaskPoint> activityPoints; // 关联的集合点
    private List<TaskMember> activityMembers; // 关联的队员

    public long getEndTimeValue() {
        // Parses endTime again on each call instead of using the cached field, so the result
        // follows setEndTime.
        endTimeValue = CommonUtils.parseDateTime(endTime);
        return endTimeValue;
    }

    /**
     * Copies twenty-six fields from the detail info. userArriveTime, isVoiceTag, endTimeValue,
     * earlyWarningStatus, activityPoints and activityMembers are left untouched and keep whatever
     * they held before. Reusing one instance for another task can therefore carry those six over.
     */
    public void initByDetailInfo(TaskDetailInfo taskDetailInfo) {
        id = taskDetailInfo.getId();
        name = taskDetailInfo.getName();
        passWord = taskDetailInfo.getPassWord();
        guardPassWord = taskDetailInfo.getGuardPassword();
        followPassWord = taskDetailInfo.getFollowPassword();
        startTime = taskDetailInfo.getStartTime();
        endTime = taskDetailInfo.getEndTime();
        isAutomaticEnd = taskDetailInfo.isIsAutomaticEnd();
        effectiveTargetRange = taskDetailInfo.getEffectiveTargetRange();
        explain = taskDetailInfo.getExplain();
        notice = taskDetailInfo.getNotice();
        frequencyBand = taskDetailInfo.getFrequencyBand();
        launchDateTime = taskDetailInfo.getLaunchDateTime();
        launchBy = taskDetailInfo.getLaunchBy();
        userState = taskDetailInfo.getUserState();
        isParticipateMission = taskDetailInfo.isParticipateMission();
        isCompleted = taskDetailInfo.isCompleted();
        completedTime = taskDetailInfo.getCompletedTime();
        isFinished = taskDetailInfo.isFinished();
        finishedTime = taskDetailInfo.getFinishedTime();
        isDissolutioned = taskDetailInfo.isDissolutioned();
        dissolutionedTime = taskDetailInfo.getDissolutionedTime();
        level = taskDetailInfo.getLevel();
        parentId = taskDetailInfo.getParentId();
        subActivityCount = taskDetailInfo.getSubActivityCount();
        activityIds = taskDetailInfo.getActivityIds();
    }

    /**
     * Labels in order: creator, team leader, member, follower, guardian. Example: userState 2
     * returns the member label, while 5 or -1 match no case and return the empty string.
     */
    public String getRole() {
        String role = "";
        switch (userState) {
            case 0:
                role = "创建者";
                break;
            case 1:
                role = "领队";
                break;
            case 2:
                role = "成员";
                break;
            case 3:
                role = "关注者";
                break;
            case 4:
                role = "守护者";
                break;
        }
        return role;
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

    /**
     * Also not set by initByDetailInfo; it is null until setUserArriveTime runs.
     */
    public String getUserArriveTime() {
        return userArriveTime;
    }

    public void setUserArriveTime(String userArriveTime) {
        this.userArriveTime = userArriveTime;
    }

    public boolean isParticipateMission() {
        return isParticipateMission;
    }

    public void setParticipateMission(boolean participateMission) {
        isParticipateMission = participateMission;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getGuardPassWord() {
        return guardPassWord;
    }

    public void setGuardPassWord(String guardPassWord) {
        this.guardPassWord = guardPassWord;
    }

    public String getFollowPassWord() {
        return followPassWord;
    }

    public void setFollowPassWord(String followPassWord) {
        this.followPassWord = followPassWord;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Parses on every call and, unlike getEndTimeValue, stores nothing.
     */
    public long getStartTimeValue() {
        long time = CommonUtils.parseDateTime(startTime);
        return time;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isAutomaticEnd() {
        return isAutomaticEnd;
    }

    public void setAutomaticEnd(boolean automaticEnd) {
        isAutomaticEnd = automaticEnd;
    }

    public int getEffectiveTargetRange() {
        return effectiveTargetRange;
    }

    public void setEffectiveTargetRange(int effectiveTargetRange) {
        this.effectiveTargetRange = effectiveTargetRange;
    }

    /**
     * Null becomes an empty string, so callers can use the result without a null check; getNotice
     * follows the same rule.
     */
    public String getExplain() {
        if (explain == null) return "";
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getNotice() {
        if (notice == null) return "";
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(String frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public String getLaunchDateTime() {
        return launchDateTime;
    }

    /**
     * Parsed again on each call from the stored string.
     */
    public long getLaunchDateTimeValue() {
        return CommonUtils.parseDateTime(launchDateTime);
    }

    public void setLaunchDateTime(String launchDateTime) {
        this.launchDateTime = launchDateTime;
    }

    public String getLaunchBy() {
        return launchBy;
    }

    public void setLaunchBy(String launchBy) {
        this.launchBy = launchBy;
    }

    /**
     * Returns the stored list itself, not a copy; it is null until setActivityPoints runs, since
     * initByDetailInfo never sets it.
     */
    public List<TaskPoint> getActivityPoints() {
        return activityPoints;
    }

    public void setActivityPoints(List<TaskPoint> activityPoints) {
        this.activityPoints = activityPoints;
    }

    /**
     * Like the points list: the stored list itself, or null if setActivityMembers was never
     * called.
     */
    public List<TaskMember> getActivityMembers() {
        return activityMembers;
    }

    public void setActivityMembers(List<TaskMember> activityMembers) {
        this.activityMembers = activityMembers;
    }

    public String getEarlyWarningStatus() {
        return earlyWarningStatus;
    }

    public void setEarlyWarningStatus(String earlyWarningStatus) {
        this.earlyWarningStatus = earlyWarningStatus;
    }

    public void setEndTimeValue(long endTimeValue) {
        this.endTimeValue = endTimeValue;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSubActivityCount() {
        return subActivityCount;
    }

    public void setSubActivityCount(int subActivityCount) {
        this.subActivityCount = subActivityCount;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Static and Serializable, so entries in activityMembers serialize along with the outer object
     * without capturing an outer instance. Each holds a member id, a numeric type and an appointor
     * string.
     */
    public static class TaskMember implements Serializable {
        private String memberId;
        private int type;
        private String appointor;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAppointor() {
            return appointor;
        }

        public void setAppointor(String appointor) {
            this.appointor = appointor;
        }
    }
}
