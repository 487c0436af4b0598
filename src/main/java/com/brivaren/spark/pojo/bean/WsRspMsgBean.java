/*
 * Turns a received wrapper (user id, activity id and a WsMsgBean) into a RecvMsgBean the rest of
 * the app consumes. toRecvMsg first copies the fields every message shares, then branches on the
 * message's type code to pick an internal msgType and copy one payload. Type 5 carries a nested
 * integration event with its own subtype code, each mapped to a further msgType. The two private
 * helpers at the end turn a formatted date string into epoch milliseconds and an "H:M:S" string
 * into seconds.
 */
package com.brivaren.spark.pojo.bean;

import com.blankj.utilcode.util.StringUtils;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.pojo.AdhocCreateInfo;
import com.brivaren.spark.pojo.AdhocSyncInfo;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.PointUploadInfo;
import com.brivaren.spark.pojo.TaskStatusInfo;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.util.CommonUtils;

import java.text.ParseException;

public class WsRspMsgBean {

    /**
     * Copied into the result's userId, but integration subtypes 3 and 16 overwrite it with the
     * user named inside the event.
     */
    private String userId;
    /**
     * Lands in the result's team id field and, for location messages, in the LocationBean's
     * activity id.
     */
    private String activityId;
    /**
     * Must be set before toRecvMsg is called; the conversion reads it without a null check.
     */
    private WsMsgBean message;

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

    public WsMsgBean getMessage() {
        return message;
    }

    public void setMessage(WsMsgBean message) {
        this.message = message;
    }

    /**
     * Builds a fresh RecvMsgBean on each call. Any sub-object the chosen branch reads (device
     * location, voice message, integration event and its inner event) must be non-null, or the
     * call throws NullPointerException. A type or subtype with no branch still returns a bean
     * carrying only the common fields, and msgType is not set by this method.
     */
    public RecvMsgBean toRecvMsg() {
        RecvMsgBean recvMsgBean = new RecvMsgBean();
        recvMsgBean.setUserId(userId);
        // The activity id goes into the team id field, so downstream code sees the activity as the
        // team.
        recvMsgBean.setTeamdId(activityId);
        // Hard-coded to 0 for every message, whatever its type.
        recvMsgBean.setPlatform(0);
        recvMsgBean.setMsgId(message.getId());
        // Uses the server's creation date string, not the local receipt time.
        recvMsgBean.setCreateTime(CommonUtils.parseDateTime(message.getCreateDate()));

        // Device location messages become msgType 1 and carry both a LocationBean and, when
        // online, a DeviceInfo.
        if (message.getMessageType() == 2) {
            WsMsgBean.DeviceLocationBean deviceLocation = message.getDeviceLocation();
            DeviceInfo deviceInfo = null;
            // An offline device leaves deviceInfo null, but the location below is still built and
            // attached.
            if (deviceLocation.isOnline()) {
                deviceInfo = new DeviceInfo();
                deviceInfo.setDeviceId(deviceLocation.getNumber());
                deviceInfo.setName(deviceLocation.getName());
                deviceInfo.setMacAddress(deviceLocation.getMacAddress());
                deviceInfo.setTransmitFrequency(deviceLocation.getTransmitFrequency());
                deviceInfo.setReceiveFrequency(deviceLocation.getReceiveFrequency());
                deviceInfo.setColorCode(deviceLocation.getColorCode());
                deviceInfo.setSlot(deviceLocation.getSlot());
                // Inside this branch isOnline is already true, so lastBound is always set to true
                // here.
                deviceInfo.setLastBound(deviceLocation.isOnline());
            }
            LocationBean location = new LocationBean();
            // The altitude is cast to float before it is stored.
            location.setAltitude((float) message.getDeviceLocation().getLocation().getAltitude());
            location.setLatitude(message.getDeviceLocation().getLocation().getLatitude());
            location.setLongitude(message.getDeviceLocation().getLocation().getLongitude());
            location.setSpeed(message.getDeviceLocation().getSpeed());
            location.setUserId(userId);
            location.setSos(message.getDeviceLocation().isSOS());
            location.setRecord(message.getDeviceLocation().isIsRecording());
            location.setTime(CommonUtils.parseDateTime(message.getDeviceLocation().getTime()));
            // The upload time is copied from the device's own timestamp rather than taken when the
            // message arrives.
            location.setUpLoadTime(location.getTime());
            location.setGroupId(message.getDeviceLocation().getGroupId());
            // Collapses the position type to a flag: 0 stays 0 and any other value, for example 3,
            // becomes 1.
            location.setLocationType(message.getDeviceLocation().getPositionType() != 0 ? 1 : 0);
            location.setActivityId(activityId);

            recvMsgBean.setMsgType(1);
            recvMsgBean.setLocation(location);
            recvMsgBean.setDeviceInfo(deviceInfo);
            // Set on its own so a consumer can tell an offline device from a missing DeviceInfo.
            recvMsgBean.setDeviceOnline(deviceLocation.isOnline());
        } else if (message.getMessageType() == 1) {
            //语音消息
            VoiceBean voice = new VoiceBean();
            voice.setUserId(userId);
            // The voice duration is stored as the bean's seconds value.
            voice.setSeconds(message.getVoiceMessage().getDuration());
            voice.setVoice(message.getVoiceMessage().getVoice());

            recvMsgBean.setVoice(voice);
            recvMsgBean.setMsgType(0);
        } else if (message.getMessageType() == 3) {
            // Online, offline, join and exit all share msgType 2 and are told apart only by
            // userStatus.
            recvMsgBean.setUserStatus(C.USER_STATUS_ONLINE);
            recvMsgBean.setMsgType(2);
        } else if (message.getMessageType() == 4) {
            recvMsgBean.setUserStatus(C.USER_STATUS_OFFLINE);
            recvMsgBean.setMsgType(2);
        } else if (message.getMessageType() == 0) {
            //文本消息
            recvMsgBean.setTextMessage(message.getTextMessage());
            recvMsgBean.setMsgType(4);
        } else if (message.getMessageType() == 6) {
            // Type 6 maps to msgType 18 with no payload copied.
            recvMsgBean.setMsgType(18);
        } else if (message.getMessageType() == 255) {
            // Type 255 passes through unchanged as msgType 255.
            recvMsgBean.setMsgType(255);
        } else if (message.getMessageType() == 7) {
            //图片消息
            recvMsgBean.setMsgType(22);
            // Both the image message and its URL are copied, and either may be null.
            recvMsgBean.setImageMessage(message.getImageMessage());
            recvMsgBean.setImageUrl(message.getImageUrl());
        } else if (message.getMessageType() == 5) {
            //聚合消息
            WsMsgBean.IntegrationEventBean integrationEvent = message.getIntegrationEvent();
            // The integration subtype decides the msgType, for example subtype 4 gives 8 and
            // subtype 7 gives 11.
            int type = integrationEvent.getIntegrationEventType();
            if (type == 1) {
                //用户加入活动
                recvMsgBean.setUserStatus(C.USER_STATUS_JOIN);
                recvMsgBean.setMsgType(2);
            } else if (type == 2) {
                //用户退出活动
                recvMsgBean.setUserStatus(C.USER_STATUS_EXIT);
                recvMsgBean.setMsgType(2);
            } else if (type == 3) {
                //打点成功
                recvMsgBean.setMsgType(5);
                recvMsgBean.setTaskPointId(integrationEvent.getActivityClockInEvent().getActivityPointId());
                // Replaces the top-level user id with the user who clocked in.
                recvMsgBean.setUserId(integrationEvent.getActivityClockInEvent().getUserId());
            } else if (type == 4) {
                //活动信息更新
                WsMsgBean.IntegrationEventBean.ActivityUpdatedEventBean activityUpdatedEvent = integrationEvent.getActivityUpdatedEvent();
                MyTaskInfo myTaskInfo = new MyTaskInfo();
                // Copies the updated activity's fields into a MyTaskInfo, with the activity id as
                // the task id.
                myTaskInfo.setId(activityUpdatedEvent.getActivityId());
                myTaskInfo.setName(activityUpdatedEvent.getName());
                myTaskInfo.setStartTime(activityUpdatedEvent.getStartTime());
                myTaskInfo.setEndTime(activityUpdatedEvent.getEndTime());
                myTaskInfo.setAutomaticEnd(activityUpdatedEvent.isIsAutomaticEnd());
                myTaskInfo.setEffectiveTargetRange(activityUpdatedEvent.getEffectiveTargetRange());
                myTaskInfo.setExplain(activityUpdatedEvent.getExplain());
                myTaskInfo.setNotice(activityUpdatedEvent.getNotice());
                myTaskInfo.setFrequencyBand(activityUpdatedEvent.getFrequencyBand());
                recvMsgBean.setMsgType(8);
                recvMsgBean.setMyTaskInfo(myTaskInfo);
            } else if (type == 5) {
                // Subtype 5 maps to msgType 9 and carries no payload.
                recvMsgBean.setMsgType(9);

            } else if (type == 6) {
                //活动公告更新
                recvMsgBean.setMsgType(10);
                // The new notice text reuses the text message field, so msgType 10 is what marks
                // it as a notice.
                recvMsgBean.setTextMessage(integrationEvent.getActivityNoticeUpdatedEvent().getNotice());
            } else if (type == 7) {
                //轨迹更新
                WsMsgBean.IntegrationEventBean.TrailUpdatedEventBean trailUpdatedEvent = integrationEvent.getTrailUpdatedEvent();
                recvMsgBean.setMsgType(11);
                TrackSummaryInfo trackSummaryInfo = new TrackSummaryInfo();
                // Converts the total-time string to a number through CommonUtils rather than this
                // class's own helper.
                trackSummaryInfo.setTime(CommonUtils.parseTimeStr(trailUpdatedEvent.getTotalTime()));//总用时时间
                // Stamps the summary with the local clock, not with a time from the event.
                trackSummaryInfo.setLastUpdateTime(System.currentTimeMillis());
                trackSummaryInfo.setDistance(trailUpdatedEvent.getTotalMileage());//总里程
                trackSummaryInfo.setSumAltitude(trailUpdatedEvent.getTotalClimb());//总爬升
                trackSummaryInfo.setMaxSpeed(trailUpdatedEvent.getFastestSpeed());//最高速度
                trackSummaryInfo.setUserId(trailUpdatedEvent.getUserId());
                trackSummaryInfo.setSpeed(trailUpdatedEvent.getCurrentSpeed());
                recvMsgBean.setTrackSummaryInfo(trackSummaryInfo);
            } else if (type == 8) {
                //打点更新
                WsMsgBean.IntegrationEventBean.MarkUpdatedEventBean markUpdatedEvent = integrationEvent.getMarkUpdatedEvent();
                MarkerInfo markerInfo = new MarkerInfo();
                markerInfo.setId(markUpdatedEvent.getMarkId());
                markerInfo.setLatitude(markUpdatedEvent.getLatitude());
                markerInfo.setLongitude(markUpdatedEvent.getLongitude());
                markerInfo.setAltitude(markUpdatedEvent.getAltitude());
                markerInfo.setImgData(markUpdatedEvent.getImgData());
                markerInfo.setMarkName(markUpdatedEvent.getMarkName());
                markerInfo.setDateTime(markUpdatedEvent.getDateTime());
                markerInfo.setDeviceModel(markUpdatedEvent.getDeviceModel());
                markerInfo.setDeviceName(markUpdatedEvent.getDeviceName());
                markerInfo.setMemberId(markUpdatedEvent.getMemberId());
                markerInfo.setActivityId(markUpdatedEvent.getActivityId());
                // Overwrites the dateTime set a few lines above; the later setter wins, so markers
                // always carry the server creation date.
                markerInfo.setDateTime(message.getCreateDate());//使用服务器时间
                recvMsgBean.setMsgType(12);
                recvMsgBean.setMarkerInfo(markerInfo);
            } else if (type == 9) {
                //轨迹运动
                WsMsgBean.IntegrationEventBean.PositionUploadedEventBean positionUploadedEvent = message.getIntegrationEvent().getPositionUploadedEvent();

                // Only the activity, the user and the time window of the uploaded positions are
                // passed on, with no points.
                recvMsgBean.setMsgType(17);

                PointUploadInfo pointUploadInfo = new PointUploadInfo();
                // The event's activity id is stored as the task id.
                pointUploadInfo.setTaskId(positionUploadedEvent.getActivityId());
                pointUploadInfo.setUserId(positionUploadedEvent.getUserId());
                pointUploadInfo.setBeginTime(positionUploadedEvent.getStartTime());
                pointUploadInfo.setEndTime(positionUploadedEvent.getEndTime());
                recvMsgBean.setPointUploadInfo(pointUploadInfo);
            } else if (type == 10) {
                //活动状态变化事件
                WsMsgBean.IntegrationEventBean.ActivityStateChangedEventBean activityStateChangedEvent = message.getIntegrationEvent().getActivityStateChangedEvent();

                // All seven state flags and times are copied as they are; none is derived here.
                recvMsgBean.setMsgType(14);

                TaskStatusInfo taskStatusInfo = new TaskStatusInfo();
                taskStatusInfo.setEndTimeReached(activityStateChangedEvent.isEndTimeReached());
                taskStatusInfo.setCompleted(activityStateChangedEvent.isCompleted());
                taskStatusInfo.setCompletedTime(activityStateChangedEvent.getCompletedTime());
                taskStatusInfo.setFinished(activityStateChangedEvent.isFinished());
                taskStatusInfo.setFinishedTime(activityStateChangedEvent.getFinishedTime());
                taskStatusInfo.setDissolutioned(activityStateChangedEvent.isDissolutioned());
                taskStatusInfo.setDissolutionedTime(activityStateChangedEvent.getDissolutionedTime());
                recvMsgBean.setTaskStatusInfo(taskStatusInfo);
            } else if (type == 11) {
                //活动设置身份
                WsMsgBean.IntegrationEventBean.ActivitySetRoleEventBean activitySetRoleEvent = message.getIntegrationEvent().getActivitySetRoleEvent();

                recvMsgBean.setMsgType(15);
                // The role event's type becomes actionType, and its member ids become the user id
                // list.
                recvMsgBean.setActionType(activitySetRoleEvent.getType());
                recvMsgBean.setUserIdList(activitySetRoleEvent.getMemberId());
            } else if (type == 12) {
                //活动队员邀请
                WsMsgBean.IntegrationEventBean.ActivityInviteEventBean activityInviteEvent = message.getIntegrationEvent().getActivityInviteEvent();

                recvMsgBean.setMsgType(16);

                // Uses the same actionType and userIdList fields as subtypes 11 and 13, so only
                // msgType 16 marks an invitation.
                recvMsgBean.setActionType(activityInviteEvent.getType());
                recvMsgBean.setUserIdList(activityInviteEvent.getMemberId());
            } else if (type == 13) {
                //邀请/下架/踢出 通知
                WsMsgBean.IntegrationEventBean.ActivityOperationMemberEventBean activityOperationMemberEvent = message.getIntegrationEvent().getActivityOperationMemberEvent();

                recvMsgBean.setMsgType(13);

                // Unlike subtypes 11 and 12, this event's action comes from getActionType rather
                // than getType.
                recvMsgBean.setActionType(activityOperationMemberEvent.getActionType());
                recvMsgBean.setUserIdList(activityOperationMemberEvent.getMemberId());
            } else if (type == 14) {
                //组网同步
                WsMsgBean.IntegrationEventBean.ActivityAdHocSynchronization activityAdHocSynchronization = message.getIntegrationEvent().getActivityAdHocSynchronization();

                recvMsgBean.setMsgType(19);

                AdhocSyncInfo adhocSyncInfo = new AdhocSyncInfo();
                // Copies the ad hoc network role, flag, DMR id and member straight across, with no
                // checks.
                adhocSyncInfo.setActivityId(activityAdHocSynchronization.getActivityId());
                adhocSyncInfo.setAdHocRole(activityAdHocSynchronization.getAdHocRole());
                adhocSyncInfo.setFlag(activityAdHocSynchronization.getFlag());
                adhocSyncInfo.setDmrId(activityAdHocSynchronization.getDmrId());
                adhocSyncInfo.setMemberId(activityAdHocSynchronization.getMemberId());

                recvMsgBean.setAdhocSyncInfo(adhocSyncInfo);
            } else if (type == 15) {
                //组网创建
                WsMsgBean.IntegrationEventBean.ActivityAdHocCreateEvent activityAdHocCreateEvent = message.getIntegrationEvent().getActivityAdHocCreateEvent();

                AdhocCreateInfo adhocCreateInfo = new AdhocCreateInfo();
                adhocCreateInfo.setActivityId(activityAdHocCreateEvent.getActivityId());
                // The event's userId is stored as the AdhocCreateInfo memberId.
                adhocCreateInfo.setMemberId(activityAdHocCreateEvent.getUserId());
                recvMsgBean.setMsgType(20);
                recvMsgBean.setAdhocCreateInfo(adhocCreateInfo);
            } else if (type == 16) {
                //预警消息
                WsMsgBean.IntegrationEventBean.ActivityEarlyWarningEvent activityEarlyWarningEvent = message.getIntegrationEvent().getActivityEarlyWarningEvent();
                // Replaces the top-level user id with the user the warning concerns.
                recvMsgBean.setUserId(activityEarlyWarningEvent.getUserId());
                recvMsgBean.setEarlyWarningStatus(activityEarlyWarningEvent.getEarlyWarningState());
                recvMsgBean.setMsgType(21);
            } else if (type == 17) {
                // Subtype 17 maps to msgType 23 with no payload.
                recvMsgBean.setMsgType(23);
            }
        }
        // Returned even when no branch matched, so callers should check msgType before using a
        // payload.
        return recvMsgBean;
    }

    /**
     * Parses the string with CommonUtils' default date format. On a ParseException it prints the
     * trace and returns the current time, so a caller cannot tell a bad string from a real
     * timestamp.
     */
    private long parseDate(String str) {
        long time;
        try {
            time = CommonUtils.getDefaultDateFormat().parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * Turns an "H:M:S" duration into total seconds; for example "01:02:03" gives 3600 + 120 + 3 =
     * 3723.
     */
    private int parseTimeStr(String str) {
        // A null or empty string counts as zero seconds.
        if (StringUtils.isEmpty(str)) return 0;
        String[] total = str.split(":");
        // Any other number of parts gives 0, so "02:03" returns 0 instead of 123.
        if (total.length != 3) return 0;
        // Parts that are not integers throw NumberFormatException, which is not caught here. The
        // hours part is not capped at 24.
        int time = Integer.parseInt(total[0]) * 3600 + Integer.parseInt(total[1]) * 60 + Integer.parseInt(total[2]);
        return time;
    }
}
