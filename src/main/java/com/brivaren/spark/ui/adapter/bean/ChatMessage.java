package com.brivaren.spark.ui.adapter.bean;

import com.brivaren.spark.pojo.UserInfo;

/**
 * One line of the task chat. type: 1 text, 2 voice, 3 system, 4 SOS, 6 notice, 9 image (others are
 * system lines of the chat view); origin 1 radio, 2 app; flag 1 received and not played, 2 played or own.
 */
public class ChatMessage {
    private String id;
    private int type;
    private String content;
    private int seconds;
    private UserInfo userInfo;
    private int origin;
    private long time;
    private int flag;
    private int colorFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getColorFlag() {
        return colorFlag;
    }

    public void setColorFlag(int colorFlag) {
        this.colorFlag = colorFlag;
    }

    /**
     * The logged-in user's own message (shown on the right).
     */
    public boolean isOwner() {
        return userInfo != null && userInfo.isSelf();
    }
}
