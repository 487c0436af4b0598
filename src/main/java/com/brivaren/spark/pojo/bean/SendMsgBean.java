/*
 * Packs every kind of channel message into one mutable bean: msgType says which kind it is, and
 * only the payload fields for that kind are expected to be set. Nothing here ties fields to types,
 * so a text message can still carry a location or voice. Unset fields stay null, false or zero.
 */
package com.brivaren.spark.pojo.bean;

import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.TrackSummaryInfo;

import java.util.List;

/**
 * A message for a task's channel. msgType: 0 voice, 1 location, 4 text, 5 check-in at a task
 * point, 11 track summary, 22 picture.
 */
public class SendMsgBean {
    private int msgType;
    private String userId;
    private String activityId;
    private String deviceId;
    /**
     * The setter stores the given LocationBean reference, so later changes to that object show up
     * in this message.
     */
    private LocationBean location;
    /**
     * bindDevice is a separate flag from deviceInfo; setting one does not set the other.
     */
    private boolean bindDevice;
    private DeviceInfo deviceInfo;
    /**
     * Stored by reference as well; the list is not copied.
     */
    private List<String> activityIds;
    private VoiceBean voice;
    /**
     * Kept as given; this class does not generate or check message ids.
     */
    private String msgId;
    private String imageMessage;
    private String textMessage;
    /**
     * trackSummaryInfo and taskPointId have getters but no setters, so they stay null unless
     * filled by direct field access.
     */
    private TrackSummaryInfo trackSummaryInfo;
    private String taskPointId;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public boolean isBindDevice() {
        return bindDevice;
    }

    public void setBindDevice(boolean bindDevice) {
        this.bindDevice = bindDevice;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<String> getActivityIds() {
        return activityIds;
    }

    public void setActivityIds(List<String> activityIds) {
        this.activityIds = activityIds;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public void setVoice(VoiceBean voice) {
        this.voice = voice;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getImageMessage() {
        return imageMessage;
    }

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public TrackSummaryInfo getTrackSummaryInfo() {
        return trackSummaryInfo;
    }

    public String getTaskPointId() {
        return taskPointId;
    }
}
