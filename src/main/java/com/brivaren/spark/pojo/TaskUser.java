/*
 * Extends UserInfo with per-task state: last location, current task id, membership flags, a role
 * list across tasks, and a TrackSummaryInfo. The copy constructor takes over the UserInfo fields
 * and attaches a fresh track summary for the same user id. setupUserRole picks one entry from
 * taskRoleList and writes its role and join flag into the inherited fields. Callers read those
 * inherited fields afterwards, for example through hasAddMarkerPermission.
 */
package com.brivaren.spark.pojo;

import com.brivaren.spark.pojo.bean.LocationBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 扩展用户信息
 */
public class TaskUser extends UserInfo {
    /**
     * 最新位置信息
     */
    LocationBean lastLocation;

    /**
     * 当前任务id
     */
    String currentTaskId;

    /**
     * 是否是队员
     */
    boolean isTaskMember;

    /**
     * 角色列表
     */
    List<TaskRole> taskRoleList = new ArrayList<>(3);

    /**
     * 是否属于当前任务
     */
    boolean isBelongToCurrentTask;

    /**
     * 行程统计
     */
    TrackSummaryInfo trackSummary;


    public TaskUser() {
    }

    /**
     * Copies the UserInfo fields one by one, assigning references as they are, so tags and
     * deviceInfo are shared with the source. Task-specific fields keep their defaults. The new
     * track summary starts paused with status 0, so it adds no distance until it is resumed and
     * set running.
     */
    public TaskUser(UserInfo info) {
        this.id = info.getId();
        this.userName = info.userName;
        this.email = info.getEmail();
        this.name = info.getName();
        this.remarkName = info.getRemarkName();
        this.activityRemarkName = info.getActivityRemarkName();
        this.surName = info.getSurName();
        this.englishName = info.getEnglishName();

        this.avatar = info.getAvatar();
        this.tags = info.getTags();
        this.gender = info.getGender();
        this.phoneNumber = info.getPhoneNumber();
        this.isExternal = info.isExternal();
        this.hasPassword = info.isHasPassword();
        this.isSos = info.isSos();
        this.isCaptain = info.isCaptain();

        this.userRole = info.getUserRole();
        this.isBindDevice = info.isBindDevice();
        this.isReachTarget = info.isReachTarget();
        this.deviceInfo = info.getDeviceInfo();
        this.isOnline = info.isOnline();
        this.isJoinTask = info.isJoinTask;

        this.earlyWarningStatus = info.earlyWarningStatus;

        trackSummary = new TrackSummaryInfo();
        trackSummary.setUserId(this.id);
    }

    public boolean isBelongToCurrentTask() {
        return isBelongToCurrentTask;
    }

    public void setBelongToCurrentTask(boolean belongToCurrentTask) {
        isBelongToCurrentTask = belongToCurrentTask;
    }

    public TrackSummaryInfo getTrackSummary() {
        return trackSummary;
    }

    public void setTrackSummary(TrackSummaryInfo trackSummary) {
        this.trackSummary = trackSummary;
    }

    public LocationBean getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LocationBean lastLocation) {
        this.lastLocation = lastLocation;
    }

    public List<TaskRole> getTaskRoleList() {
        return taskRoleList;
    }

    public void setTaskRoleList(List<TaskRole> taskRoleList) {
        this.taskRoleList = taskRoleList;
    }

    public String getCurrentTaskId() {
        return currentTaskId;
    }

    public void setCurrentTaskId(String currentTaskId) {
        this.currentTaskId = currentTaskId;
    }

    public void setupUserRole(String taskId, int taskLevel) {

        // Sorts the exposed list in place by ascending taskLevel; the loop below depends on this
        // order.
        Collections.sort(taskRoleList,(o1, o2) -> o1.taskLevel-o2.taskLevel);

        TaskRole taskRole = null;

        // A role whose taskId equals the given one wins at once. Otherwise the first role is
        // taken, and later ones replace it only while their level is below taskLevel. With levels
        // [1,2,5], taskLevel 3 and no id match, the result is the level-2 role. A null taskId
        // throws NullPointerException on a non-empty list.
        for (TaskRole role : taskRoleList) {
            if (taskId.equals(role.taskId)) {
                taskRole =  role;
                break;
            }

            if (taskRole != null && role.taskLevel >= taskLevel) {
                continue;
            }

            taskRole = role;
        }

        // With an empty list, the role and join flag stay as they were.
        if (taskRole != null) {
            setUserRole(taskRole.userRole);
            isJoinTask = taskRole.isJoinTask;
        }
    }

    public boolean isTaskMember() {
        return isTaskMember;
    }

    public void setTaskMember(boolean taskMember) {
        isTaskMember = taskMember;
    }

    public boolean hasAddMarkerPermission(){
        // Only creator, member and manager roles may add markers; any other role value returns
        // false.
        return userRole == ROLE_CREATER || userRole == ROLE_MEMBER || userRole == ROLE_MANAGER;
    }

    /**
     * One role entry per task; setupUserRole chooses among these.
     */
    public static class TaskRole {
        public String taskId;
        /**
         * 地图上显示角色
         */
        public int userRole;
        public int taskLevel;
        public boolean isJoinTask;//是否参与
    }

}
