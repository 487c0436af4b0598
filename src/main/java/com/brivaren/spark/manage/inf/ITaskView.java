/*
 * Callbacks that a task screen implements so task logic can push updates into it. The updates
 * cover map centering, received locations and whole tracks, chat messages, task points, markers,
 * rankings, sub-tasks, direction results, and ad hoc sync and create info. The onHandle methods
 * pair their data with an Action value. onRecv methods deliver data without one. getContext lets
 * the caller obtain an Android Context through the view.
 */
package com.brivaren.spark.manage.inf;

import android.content.Context;

import com.brivaren.spark.pojo.Action;
import com.brivaren.spark.pojo.AdhocCreateInfo;
import com.brivaren.spark.pojo.AdhocSyncInfo;
import com.brivaren.spark.pojo.DirectionInfo;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskListInfo;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TaskPointRankInfo;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.LocationBean;
import com.brivaren.spark.ui.adapter.bean.ChatMessage;

import java.util.List;

public interface ITaskView {

    void justMapCenter();


    void onInit();

    Context getContext();

    void onDismissTask(String taskId);

    void setTrackSummaryInfo(TrackSummaryInfo trackSummaryInfo);

    void onReachTask(UserInfo userInfo, TaskPointInfo taskPointInfo);

    /**
     * Delivers a single fix for one user, while onRecvTrackData delivers a list of fixes for that
     * user.
     */
    void onRecvLocation(UserInfo userInfo, LocationBean bean);

    void onRecvChatMessage(ChatMessage chatMessage);

    /**
     * Reports an outcome to the view as a success flag plus message text.
     */
    void onTip(boolean isSuccess, String tip);

    void onRecvTrackData(UserInfo userInfo, List<LocationBean> locations);

    void onRecvTaskPointLocation(TaskPointInfo taskPointInfo);

    void initChatMessage();

    void onHandleUserLocation(Action action,UserInfo userInfo);
    void onHandleUser(Action action,UserInfo userInfo);
    void onHandleDirection(Action action,DirectionInfo direction,DirectionInfo directionResult);

    void onHandleMarker(Action action,MarkerInfo markerInfo);
    void onHandleTaskPoint(Action action,TaskPointInfo taskPointInfo);
    void onRecvTaskEndMsg(String MSG);
    void onHandleRanking(Action action,TaskPointRankInfo taskPointRank);

    void onHandleSubTask(Action action,TaskListInfo taskListInfo);
    void onRecvMarkerPoint(MarkerInfo markerInfo);

    void onHandleAdhocSyncInfo(AdhocSyncInfo adhocSyncInfo);

    void onHandleAdhocCreateInfo(AdhocCreateInfo adhocCreateInfo);
    void onHandleTaskInfo(MyTaskInfo myTaskInfo);
}
