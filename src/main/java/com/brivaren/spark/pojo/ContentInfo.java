/*
 * One content item read through getters only: a title, an HTML body, an image and a link, plus its
 * publish time as text.
 */
package com.brivaren.spark.pojo;

/**
 * 内容（资讯、广告、帮助、协议）。body is HTML.
 */
public class ContentInfo {
    private String id;
    private String title;
    private String body;
    private String imageUrl;
    private String linkUrl;
    /**
     * Kept as a string, and no format is checked.
     */
    private String publishTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }
}
