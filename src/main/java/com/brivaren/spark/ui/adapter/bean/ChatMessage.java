package com.brivaren.spark.ui.adapter.bean;

import com.brivaren.spark.pojo.UserInfo;

/**
 * One row of the task chat. type: 1 text, 2 voice, 3/5/7/8 system (5 time header), 4 SOS,
 * 6 notice, 9 picture, 10 radio recording; flag: 1 received and unplayed, 2 own or played;
 * origin: 1 radio, 2 app.
 */
public class ChatMessage {
    private String id;
    private int type;
    private int origin;
    private int colorFlag;
    private String content;
    private UserInfo userInfo;
    private long time;
    private int seconds;
    private int flag;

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

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getColorFlag() {
        return colorFlag;
    }

    public void setColorFlag(int colorFlag) {
        this.colorFlag = colorFlag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Sent by the logged-in user: shown on the right.
     */
    public boolean isOwner() {
        return userInfo != null && userInfo.isSelf();
    }
}
