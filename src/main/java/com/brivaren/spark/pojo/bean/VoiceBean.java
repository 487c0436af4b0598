/*
 * Carries one voice message's user id, voice string and Seconds count. The fields start with
 * capital letters, so each setter assigns its field without the this prefix.
 */
package com.brivaren.spark.pojo.bean;

public class VoiceBean {
    private String UserId;
    private String Voice;
    private int Seconds;

    public String getVoice() {
        return Voice;
    }

    public void setVoice(String voice) {
        Voice = voice;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getSeconds() {
        return Seconds;
    }

    public void setSeconds(int seconds) {
        Seconds = seconds;
    }
}
