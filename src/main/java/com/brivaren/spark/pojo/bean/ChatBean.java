/*
 * Pairs a sender's UserInfo with a VoiceBean payload and an int message type. MSG_VOICE is the
 * only type defined, and because msgType starts at 0 a new bean already reads as voice.
 */
package com.brivaren.spark.pojo.bean;

import com.brivaren.spark.pojo.UserInfo;

public class ChatBean {

    public static final int MSG_VOICE = 0;

    private int msgType;
    private UserInfo userInfo;
    private VoiceBean voice;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public VoiceBean getVoice() {
        return voice;
    }

    public void setVoice(VoiceBean voice) {
        this.voice = voice;
    }
}
