package com.brivaren.spark.http.request.dto;

/**
 * A stored chat message; messageType 0 text, 1 image, 2 voice.
 */
public class ChateMessageDto {
    private String id;
    private String userId;
    private int duration;
    private String creationTime;
    private int messageType;
    private String textContent;
    private String imageUrl;
    private String voiceUrl;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public int getDuration() {
        return duration;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
