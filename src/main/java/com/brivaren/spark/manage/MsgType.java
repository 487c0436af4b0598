/*
 * Integer codes naming each kind of message the app sends or receives, such as voice, location,
 * status, task and adhoc events. Every value is distinct, and 6 and 7 are not assigned here.
 */
package com.brivaren.spark.manage;

/**
 * @Describe 消息类型
 */

public class MsgType {
    public static final int MSG_TYPE_VOICE = 0;
    public static final int MSG_TYPE_LOCATION = 1;
    public static final int MSG_TYPE_USERSTATUS = 2;
    public static final int MSG_TYPE_TEAMSTATUS = 3;
    public static final int MSG_TYPE_TEXT = 4;
    public static final int MSG_TYPE_REACH_TASK = 5;
    public static final int MSG_TYPE_UPDATE_TASK = 8;
    public static final int MSG_TYPE_DISMISS_TASK = 9;
    public static final int MSG_TYPE_UPDATE_NOTICE = 10;
    public static final int MSG_TYPE_TRACK_SUMMARY = 11;
    public static final int MSG_TYPE_MARKER_INFO = 12;
    public static final int MSG_TYPE_USER_UPDATE = 13;//用户信息更新
    /**
     * The heartbeat code 255 sits well above the sequential codes 0 to 23.
     */
    public static final int MSG_TYPE_BEAT = 255;
    /**
     * -1 lies outside every other code, so it can mark the absence of a message type.
     */
    public static final int MSG_TYPE_NONE = -1;
    public static final int MSG_TYPE_TASK_STATUS = 14; //任务状态
    public static final int MSG_TYPE_SET_USER_ROLE = 15;    //设置角色类型
    public static final int MSG_TYPE_INVITE_USER = 16;    //邀请用户
    public static final int MSG_TYPE_UPLOAD_OFFLINE_TRACK = 17;    //上传离线轨迹


    public static final int MSG_TYPE_SOCKET_CLOSE = 18;    //Socket关闭
    public static final int MSG_TYPE_ADHOC_SYNC = 19;//adhoc数据同步
    public static final int MSG_TYPE_ADHOC_CREATE = 20;//adhoc创建
    public static final int MSG_TYPE_EARLYWARNING_STATUS = 21;//警报状态改变
    public static final int MSG_TYPE_IMAGE = 22;//图片保存
    public static final int MSG_TYPE_CREATE_SUBTASK = 23;//创建子任务
}
