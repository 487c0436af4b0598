package com.brivaren.spark.http.request;

/**
 * api/equipment/update: the create fields and the list's id.
 */
public class EquipmentUpdateRequest extends EquipmentCreateRequest {
    private String equipmentListId;

    public void setEquipmentListId(String equipmentListId) {
        this.equipmentListId = equipmentListId;
    }
}
