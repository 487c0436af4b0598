package com.brivaren.spark.http.request;

/**
 * api/equipment/create: images are the picture URLs joined by commas, tags one tag.
 */
public class EquipmentCreateRequest {
    private String name;
    private String content;
    private String images;
    private String tags;

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
