/*
 * Request body for creating a task. It holds a parent id, a name, start and end times, two flags,
 * an integer target range, an explain text and a frequency band, plus lists of points, members and
 * equipment. Every value is stored as given, and the times are plain strings with no format
 * checked here. Unset fields stay null, false or 0. The nested TaskMember and TaskEquipment types
 * belong to this class only and are distinct from the similarly shaped types in
 * EquipmentsUpdateRequest.
 */
package com.brivaren.spark.http.request;

import com.brivaren.spark.pojo.TaskPoint;

import java.util.List;

public class TaskCreateRequest {
    private String parentId;
    private String name;
    private String startTime;
    private String endTime;
    /**
     * The fields keep the is prefix, while the accessors isAutomaticEnd and setAutomaticEnd follow
     * bean naming for a property called automaticEnd. A tool that reads fields and one that reads
     * accessors therefore see different names, so rename either side with care.
     */
    private boolean isAutomaticEnd;
    private boolean isParticipateMission;
    /**
     * Defaults to 0 when never set, and no range is enforced.
     */
    private int effectiveTargetRange;
    private String explain;
    private String frequencyBand;

    /**
     * The three lists are held by reference and stay null until set, so a request built without
     * calling these setters carries null rather than an empty list.
     */
    private List<TaskPoint> activityPoints;
    private List<TaskMember> activityMembers;
    private List<TaskEquipment> activityEquipments;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    public boolean isParticipateMission() {
        return isParticipateMission;
    }

    public void setParticipateMission(boolean participateMission) {
        isParticipateMission = participateMission;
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

    public String getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(String frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public List<TaskPoint> getActivityPoints() {
        return activityPoints;
    }

    public void setActivityPoints(List<TaskPoint> activityPoints) {
        this.activityPoints = activityPoints;
    }

    public List<TaskMember> getActivityMembers() {
        return activityMembers;
    }

    public void setActivityMembers(List<TaskMember> activityMembers) {
        this.activityMembers = activityMembers;
    }

    public List<TaskEquipment> getActivityEquipments() {
        return activityEquipments;
    }

    public void setActivityEquipments(List<TaskEquipment> activityEquipments) {
        this.activityEquipments = activityEquipments;
    }

    /**
     * Holds only a member id with package access.
     */
    public static class TaskMember {

        String memberId;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

    }

    /**
     * Has the same five string fields as EquipmentsUpdateRequest.TaskEquiupment but is a separate
     * type, so values must be copied field by field between them.
     */
    public static class TaskEquipment {

        String equipmentId;
        String equipmentName;
        String equipmentContent;
        String equipmentImages;
        String equipmentTags;

        public String getEquipmentId() {
            return equipmentId;
        }

        public void setEquipmentId(String equipmentId) {
            this.equipmentId = equipmentId;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public void setEquipmentName(String equipmentName) {
            this.equipmentName = equipmentName;
        }

        public String getEquipmentContent() {
            return equipmentContent;
        }

        public void setEquipmentContent(String equipmentContent) {
            this.equipmentContent = equipmentContent;
        }

        public String getEquipmentImages() {
            return equipmentImages;
        }

        public void setEquipmentImages(String equipmentImages) {
            this.equipmentImages = equipmentImages;
        }

        public String getEquipmentTags() {
            return equipmentTags;
        }

        public void setEquipmentTags(String equipmentTags) {
            this.equipmentTags = equipmentTags;
        }

    }

}
