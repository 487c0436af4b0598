/*
 * Static factories that build ChatMessage entries for the chat list. Each one sets a numeric type,
 * the content and the sender's UserInfo, plus an optional origin or colour flag. Messages built
 * from a received RecvMsgBean take their id and time from it. Locally built system, notice, SOS,
 * task-point and warning messages are stamped with the current time and carry no id.
 */
package com.brivaren.spark.ui.ext;

import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.RecvMsgBean;
import com.brivaren.spark.ui.adapter.bean.ChatMessage;

public class ChatMsgHelper {

    public static ChatMessage voiceMsg(RecvMsgBean bean,UserInfo userInfo) {
        ChatMessage msg = new ChatMessage();
        msg.setType(2);
        // bean.getVoice() must be non-null, since both the seconds and the voice content come from
        // it.
        msg.setSeconds(bean.getVoice().getSeconds());
        msg.setContent(bean.getVoice().getVoice());
        msg.setUserInfo(userInfo);
        msg.setOrigin(2);
        msg.setTime(bean.getCreateTime());
        msg.setId(bean.getMsgId());
        return msg;
    }

    public static ChatMessage systemMsg(UserInfo userInfo,String msg) {
        ChatMessage msgEntity = new ChatMessage();
        msgEntity.setType(3);
        msgEntity.setContent(msg);
        msgEntity.setUserInfo(userInfo);
        msgEntity.setTime(System.currentTimeMillis());
        return msgEntity;
    }

    public static ChatMessage noticeMsg(UserInfo userInfo,String msg) {
        ChatMessage msgEntity = new ChatMessage();
        msgEntity.setType(6);
        msgEntity.setContent(msg);
        msgEntity.setUserInfo(userInfo);
        msgEntity.setOrigin(2);
        msgEntity.setTime(System.currentTimeMillis());
        return msgEntity;
    }

    public static ChatMessage reachTaskMsg(UserInfo userInfo, TaskPointInfo pointInfo) {
        // Point type 0 produces the reached-the-end text with the user's name; any other type adds
        // the point index and title, so index 3 fills "%d" with 3.
        String content = pointInfo.getType() == 0 ? String.format("%s到达终点，已结束任务",userInfo.getSelfName())
                : String.format("%s到达任务点%d：%s",userInfo.getSelfName(),pointInfo.getIndex(),pointInfo.getTitle());
        ChatMessage msgEntity = new ChatMessage();
        msgEntity.setType(3);
        msgEntity.setColorFlag(2);
        msgEntity.setContent(content);
        msgEntity.setUserInfo(userInfo);
        msgEntity.setTime(System.currentTimeMillis());
        return msgEntity;
    }

    public static ChatMessage sosMsg(UserInfo userInfo) {
        ChatMessage msgEntity = new ChatMessage();
        msgEntity.setType(4);
        // The wording depends on isSos at call time: true gives the SOS-sent text, false the
        // cancelled text.
        msgEntity.setContent(String.format("%s%s",userInfo.getSelfName(),userInfo.isSos() ? "发出SOS" : "取消SOS"));
        msgEntity.setUserInfo(userInfo);
        msgEntity.setColorFlag(3);
        msgEntity.setTime(System.currentTimeMillis());
        return msgEntity;
    }

    public static ChatMessage earlyWarningMsg(UserInfo userInfo,String msg) {
        ChatMessage msgEntity = new ChatMessage();
        // Uses the same type 4 and colour flag 3 as sosMsg, but with caller-supplied text.
        msgEntity.setType(4);
        msgEntity.setContent(msg);
        msgEntity.setUserInfo(userInfo);
        msgEntity.setColorFlag(3);
        msgEntity.setTime(System.currentTimeMillis());
        return msgEntity;
    }

    public static ChatMessage imageMsg(UserInfo userInfo, RecvMsgBean bean) {
        ChatMessage imgMsg = new ChatMessage();
        imgMsg.setType(9);
        // The content holds the image URL from the bean rather than any text.
        imgMsg.setContent(bean.getImageUrl());
        imgMsg.setUserInfo(userInfo);
        imgMsg.setId(bean.getMsgId());
        imgMsg.setTime(bean.getCreateTime());
        return imgMsg;
    }

    public static ChatMessage textMsg(UserInfo userInfo,RecvMsgBean bean) {
        ChatMessage textMsg = new ChatMessage();
        textMsg.setType(1);
        textMsg.setContent(bean.getTextMessage());
        textMsg.setTime(System.currentTimeMillis());
        textMsg.setUserInfo(userInfo);
        textMsg.setId(bean.getMsgId());
        // The bean's creation time replaces the current-time stamp set above, so the message keeps
        // the sender's time.
        textMsg.setTime(bean.getCreateTime());
        return textMsg;
    }
}
