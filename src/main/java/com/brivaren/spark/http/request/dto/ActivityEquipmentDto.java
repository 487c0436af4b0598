/*
 * One equipment entry of a task update, filled through setters and never read back here, because
 * the class has no getters.
 */
package com.brivaren.spark.http.request.dto;

/**
 * 任务更新里的装备：id is the activity id. images and tags are comma-joined.
 */
public class ActivityEquipmentDto {
    /**
     * The activity the entry belongs to, while equipmentId names the equipment item itself.
     */
    private String id;
    private String equipmentId;
    private String equipmentName;
    private String equipmentContent;
    /**
     * Same comma-joined form as EquipmentInfo.getImages, for example "a.jpg,b.jpg".
     */
    private String equipmentImages;
    private String equipmentTags;
    /**
     * Kept as text, and no date format is parsed or checked here.
     */
    private String updateTime;
    private String updateBy;

    public void setId(String id) {
        this.id = id;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public void setEquipmentContent(String equipmentContent) {
        this.equipmentContent = equipmentContent;
    }

    public void setEquipmentImages(String equipmentImages) {
        this.equipmentImages = equipmentImages;
    }

    public void setEquipmentTags(String equipmentTags) {
        this.equipmentTags = equipmentTags;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }
}
