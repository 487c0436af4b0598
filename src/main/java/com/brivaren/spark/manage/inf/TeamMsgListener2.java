/*
 * Gives every TeamMsgListener callback an empty body. An instance therefore ignores all team
 * messages, and a subclass can override only the callbacks it needs.
 */
package com.brivaren.spark.manage.inf;

import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.LocationBean;
import com.brivaren.spark.pojo.bean.VoiceBean;

public class TeamMsgListener2 implements TeamMsgListener {



    @Override
    public void onRecvLocation(LocationBean locationBean) {

    }

    @Override
    public void onRecvText(UserInfo user, String msg) {

    }

    @Override
    public void onRecvVoice(VoiceBean voiceBean) {
    }



    @Override
    public void onRecvTeamStatus(int status) {
    }

    @Override
    public void onRecvUserStatus(UserInfo user, int userStatus) {
    }


}
