/*
 * Callbacks for team traffic: a member's location, text chat, voice, team status and per-user
 * status, with both statuses given as int codes.
 */
package com.brivaren.spark.manage.inf;

import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.LocationBean;
import com.brivaren.spark.pojo.bean.VoiceBean;

public interface TeamMsgListener {
    void onRecvLocation(LocationBean locationBean);//用户定位消息

    void onRecvText(UserInfo user, String msg);//聊天消息

    void onRecvVoice(VoiceBean voiceBean);//语音消息

    void onRecvTeamStatus(int status);//更新团队状态

    void onRecvUserStatus(UserInfo userInfo ,int userStatus);



}
