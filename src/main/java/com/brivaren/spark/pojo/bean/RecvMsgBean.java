/*
 * Holds one received message: platform marks whether it came through the websocket or from a
 * device, and msgType gives its kind. The remaining fields are optional payloads such as adhoc
 * sync or creation data, uploaded points, task status, track summaries, location, voice, device
 * state, marker, text and image data. Only getters and setters are present, with no checks, and
 * nothing here ties a payload to a msgType value. Any field not set stays null, zero or false.
 */
package com.brivaren.spark.pojo.bean;

import com.brivaren.spark.pojo.AdhocCreateInfo;
import com.brivaren.spark.pojo.AdhocSyncInfo;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.PointUploadInfo;
import com.brivaren.spark.pojo.TaskStatusInfo;
import com.brivaren.spark.pojo.TrackSummaryInfo;

import java.util.List;

public class RecvMsgBean {

    public static final int PLATFORM_TYPE_WEBSOCKET = 0;
    public static final int PLATFORM_TYPE_DEVICE = 1;

    /**
     * Defaults to PLATFORM_TYPE_WEBSOCKET, so a bean that never calls setPlatform reads as a
     * websocket message.
     */
    private int platform = PLATFORM_TYPE_WEBSOCKET;

    /**
     * Starts at -1 rather than the int default of 0 until setMsgType assigns a type.
     */
    private int msgType = -1;

    //消息id
    private String msgId;

    //计划id
    private String teamdId;
    private String userId;
    private AdhocSyncInfo adhocSyncInfo;
    private AdhocCreateInfo adhocCreateInfo;

    //用户上传的点
    private PointUploadInfo pointUploadInfo;

    //task状态：action type
    private int actionType;
    //停留用户列表
    private List<String> userIdList;

    //对讲机消息
    private LocationBean location;
    private VoiceBean voice;
    /**
     * userStatus and TeamStatus are plain ints stored with no range checks.
     */
    private int userStatus;
    /**
     * The field name starts with a capital letter, so setTeamStatus assigns it without this, while
     * the getter and setter use the teamStatus spelling.
     */
    private int TeamStatus;

    //任务状态记录
    private TaskStatusInfo taskStatusInfo;
    //任务所经过的点信息
    private String taskPointId;
    //任务状态结束
    private MyTaskInfo myTaskInfo;
    //任务结束上传的轨迹点信息
    private TrackSummaryInfo trackSummaryInfo;

    //设备状态
    private boolean isDeviceOnline;
    /**
     * The DeviceInfo reference is stored as given, and the getter returns that same object.
     */
    private DeviceInfo deviceInfo;
    private int earlyWarningStatus;

    //手持机标记消息
    private String deviceId;
    private MarkerInfo markerInfo;
    private String textMessage;

    /**
     * imageUrl and imageMessage are separate strings with no link between them here; setting one
     * leaves the other unchanged.
     */
    private String imageUrl;

    private String imageMessage;
    private long createTime;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public String getImageMessage() {
        return imageMessage;
    }

    public void setImageMessage(String imageMessage) {
        this.imageMessage = imageMessage;
    }

    public PointUploadInfo getPointUploadInfo() {
        return pointUploadInfo;
    }

    public void setPointUploadInfo(PointUploadInfo pointUploadInfo) {
        this.pointUploadInfo = pointUploadInfo;
    }

    public boolean isDeviceOnline() {
        return isDeviceOnline;
    }

    /**
     * The parameter has the same name as the field, so the this prefix is needed. Without it the
     * parameter would be assigned to itself and the field would stay false.
     */
    public void setDeviceOnline(boolean isDeviceOnline) {
        this.isDeviceOnline = isDeviceOnline;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public TaskStatusInfo getTaskStatusInfo() {
        return taskStatusInfo;
    }

    public void setTaskStatusInfo(TaskStatusInfo taskStatusInfo) {
        this.taskStatusInfo = taskStatusInfo;
    }

    public MarkerInfo getMarkerInfo() {
        return markerInfo;
    }

    public void setMarkerInfo(MarkerInfo markerInfo) {
        this.markerInfo = markerInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The getter and setter keep the teamdId spelling of the field, so callers must use that same
     * name.
     */
    public String getTeamdId() {
        return teamdId;
    }

    public void setTeamdId(String teamdId) {
        this.teamdId = teamdId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public LocationBean getLocation() {
        return location;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public void setVoice(VoiceBean voice) {
        this.voice = voice;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getTeamStatus() {
        return TeamStatus;
    }

    public void setTeamStatus(int teamStatus) {
        TeamStatus = teamStatus;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTaskPointId() {
        return taskPointId;
    }

    public void setTaskPointId(String taskPointId) {
        this.taskPointId = taskPointId;
    }

    public MyTaskInfo getMyTaskInfo() {
        return myTaskInfo;
    }

    public void setMyTaskInfo(MyTaskInfo myTaskInfo) {
        this.myTaskInfo = myTaskInfo;
    }

    public TrackSummaryInfo getTrackSummaryInfo() {
        return trackSummaryInfo;
    }

    public void setTrackSummaryInfo(TrackSummaryInfo trackSummaryInfo) {
        this.trackSummaryInfo = trackSummaryInfo;
    }

    /**
     * Returns the stored list itself, and setUserIdList keeps the caller's list, so a change made
     * through either reference shows in this bean.
     */
    public List<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public AdhocSyncInfo getAdhocSyncInfo() {
        return adhocSyncInfo;
    }

    public void setAdhocSyncInfo(AdhocSyncInfo adhocSyncInfo) {
        this.adhocSyncInfo = adhocSyncInfo;
    }

    public AdhocCreateInfo getAdhocCreateInfo() {
        return adhocCreateInfo;
    }

    public void setAdhocCreateInfo(AdhocCreateInfo adhocCreateInfo) {
        this.adhocCreateInfo = adhocCreateInfo;
    }

    public int getEarlyWarningStatus() {
        return earlyWarningStatus;
    }

    public void setEarlyWarningStatus(int earlyWarningStatus) {
        this.earlyWarningStatus = earlyWarningStatus;
    }
}
