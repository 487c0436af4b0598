/*
 * Request body that pairs an activity id with a list of TaskEquiupment entries, each holding an
 * id, name, content, images and tags as plain strings. Setters store values as given with no
 * checks, so anything left unset stays null.
 */
package com.brivaren.spark.http.request;

import java.util.List;

public class EquipmentsUpdateRequest {

    private String activityId;
    /**
     * Held by reference: the list passed to setEquipments is the same one that getEquipments
     * returns.
     */
    private List<TaskEquiupment> equipments;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public List<TaskEquiupment> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<TaskEquiupment> equipments) {
        this.equipments = equipments;
    }

    /**
     * A separate type from TaskCreateRequest.TaskMember even though both hold only a memberId, so
     * one cannot be passed where the other is expected.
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
     * Images and tags are each a single string, not a list. The fields have package access, so
     * code in this package can set them without the setters.
     */
    public static class TaskEquiupment {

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
