/*
 * Request body for editing an existing task, keyed by activityId. It has the same scalar fields as
 * task creation plus a notice text, but no parent id or participation flag. Its point, member and
 * equipment lists use the dto package types rather than the nested types in TaskCreateRequest, so
 * entries cannot be reused between the two without conversion. toString renders every field as
 * text.
 */
package com.brivaren.spark.http.request;

import com.brivaren.spark.http.request.dto.ActivityEquipmentDto;
import com.brivaren.spark.http.request.dto.ActivityMemberDto;
import com.brivaren.spark.http.request.dto.ActivityPointUpdateInput;

import java.util.List;

/**
 * 任务更新请求
 */
public class TaskUpdateRequest {
    private String activityId;
    private String name;
    private String startTime;
    private String endTime;
    /**
     * The field keeps the is prefix while the accessors name the property automaticEnd, as in
     * TaskCreateRequest.
     */
    private boolean isAutomaticEnd;
    private int effectiveTargetRange;
    private String explain;
    private String notice;
    private String frequencyBand;

    /**
     * The lists are stored by reference and stay null until their setters run.
     */
    private List<ActivityPointUpdateInput> activityPoints;
    private List<ActivityMemberDto> activityMembers;
    private List<ActivityEquipmentDto> activityEquipments;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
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

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getNotice() {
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

    public List<ActivityPointUpdateInput> getActivityPoints() {
        return activityPoints;
    }

    public void setActivityPoints(List<ActivityPointUpdateInput> activityPoints) {
        this.activityPoints = activityPoints;
    }

    public List<ActivityMemberDto> getActivityMembers() {
        return activityMembers;
    }

    public void setActivityMembers(List<ActivityMemberDto> activityMembers) {
        this.activityMembers = activityMembers;
    }

    public List<ActivityEquipmentDto> getActivityEquipments() {
        return activityEquipments;
    }

    public void setActivityEquipments(List<ActivityEquipmentDto> activityEquipments) {
        this.activityEquipments = activityEquipments;
    }

    /**
     * Builds a one-line text of all twelve fields in declaration order. Strings are wrapped in
     * single quotes, so a null name prints as name='null', which looks the same as the literal
     * text null. The booleans and the int print bare, and each list prints through its own
     * toString or as null. For example, activityId "a1" with nothing else set gives
     * TaskUpdateRequest{activityId='a1', name='null', ..., isAutomaticEnd=false,
     * effectiveTargetRange=0, ...}.
     */
    @Override
    public String toString() {
        return "TaskUpdateRequest{" +
                "activityId='" + activityId + '\'' +
                ", name='" + name + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", isAutomaticEnd=" + isAutomaticEnd +
                ", effectiveTargetRange=" + effectiveTargetRange +
                ", explain='" + explain + '\'' +
                ", notice='" + notice + '\'' +
                ", frequencyBand='" + frequencyBand + '\'' +
                ", activityPoints=" + activityPoints +
                ", activityMembers=" + activityMembers +
                ", activityEquipments=" + activityEquipments +
                '}';
    }
}
