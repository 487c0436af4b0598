/*
 * Holds one user's profile strings, role, device link and early-warning state, and derives display
 * values from them. Display names come from a fallback chain of activityRemarkName, then
 * remarkName, then name, with "我" used when the id matches the current user from SparkApplication.
 * getKey rebuilds a hash key from a fixed set of fields on every call, and MarkerBean.equals uses
 * it to tell whether a user marker's content changed. compareTo orders users by the numeric
 * userRole, so the values of the ROLE_ constants set the sort order. createFromUserInfo makes a
 * field-by-field copy that leaves some fields at their defaults.
 */
package com.brivaren.spark.pojo;

import android.text.TextUtils;

import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.util.CommonUtils;

import java.io.Serializable;

public class UserInfo implements Serializable, Comparable<UserInfo>{

    /**
     * Role codes stored in userRole. compareTo subtracts them, so a lower value sorts first:
     * ROLE_CREATER (0) comes before ROLE_MANAGER (1), which comes before ROLE_MEMBER (2), and so
     * on.
     */
    public static int ROLE_CREATER = 0;
    public static int ROLE_MANAGER = 1;
    public static int ROLE_MEMBER = 2;
    public static int ROLE_ONLOOKER = 3;
    public static int ROLE_RECURER = 4;
    public static int ROLE_NULL = 5;

    //未触发预警
    public static int WARNING_NONE = 0;
    //触发待确认预警
    public static int WARNING_RECORED = 1;
    //处于预警中
    public static int WARNING_TRIGGER = 2;
    //确认预警，待结束
    public static int WARNING_CONFIRM = 3;
    //预警已结束
    public static int WARNING_END = 4;
    //撤销预警，待结束
    public static int WARNING_CANCEL = 5;


    String id;
    String userName;
    String email;
    String name;
    String surName;
    String englishName;
    String remarkName;
    String activityRemarkName;
    String avatar;
    String tags;
    String gender;
    String phoneNumber;
    boolean hasPassword;
    boolean isExternal;
    boolean isSelf;
    boolean isSos;
    boolean isCaptain;
    boolean isBindDevice;
    /**
     * Defaults to true, so a new user counts as joined until setJoinTask(false) is called.
     * createFromUserInfo does not copy it, so copies also start at true.
     */
    boolean isJoinTask = true;
    boolean isRecord = false;
    /**
     * Defaults to 0, the value of ROLE_CREATER, so isCreater() is true for a fresh object until
     * setUserRole assigns another role.
     */
    int userRole = 0;
    boolean isReachTarget;
    /**
     * Defaults to true, while isDeviceOnline starts false; createFromUserInfo copies both.
     */
    boolean isOnline=true;
    boolean isDeviceOnline = false;

    /**
     * Holds the result of generateHashCode. getKey refreshes it before returning it, so a value
     * read through getKey matches the current fields.
     */
    String key;
    String deviceId;
    DeviceInfo deviceInfo;

    //最后一次位置消息到达的时间
    long recvLocationTime = 0;

    /**
     * 预警状态
     * 0、未触发预警
     * 1、触发待确认预警 WARNING_RECORED
     * 2、处于预警中 WARNING_TRIGGER
     * 3、确认预警，待结束 WARNING_CONFIRM
     * 4、预警已结束 WARNING_END
     * 5、撤销预警，待结束
     */
    int earlyWarningStatus;

    int groupId;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Copies profile, role, flag, device and warning fields into a new plain UserInfo. deviceId,
     * groupId, recvLocationTime, isRecord and isJoinTask are not set, so they keep their defaults:
     * isJoinTask is true and the rest are zero, null or false.
     */
    public static UserInfo createFromUserInfo(UserInfo u) {
        UserInfo userInfo = new UserInfo();
        userInfo.setId(u.getId());
        userInfo.setUserName(u.getUserName());
        userInfo.setEmail(u.getEmail());
        userInfo.setName(u.getName());
        userInfo.setSurName(u.getSurName());
        userInfo.setEnglishName(u.getEnglishName());
        userInfo.setRemarkName(u.getRemarkName());
        userInfo.setActivityRemarkName(u.getActivityRemarkName());
        userInfo.setAvatar(u.getAvatar());
        userInfo.setTags(u.getTags());
        userInfo.setGender(u.getGender());
        userInfo.setPhoneNumber(u.getPhoneNumber());
        userInfo.setExternal(u.isExternal());
        userInfo.setHasPassword(u.isHasPassword());
        userInfo.setSos(u.isSos);
        userInfo.setCaptain(u.isCaptain);
        userInfo.setUserRole(u.userRole);
        userInfo.setBindDevice(u.isBindDevice);
        userInfo.setReachTarget(u.isReachTarget);
        // Assigns the same DeviceInfo instance, so a change made to it through either object is
        // seen by both.
        userInfo.setDeviceInfo(u.getDeviceInfo());
        userInfo.setOnline(u.isOnline);
        userInfo.setDeviceOnline(u.isDeviceOnline);
        userInfo.setEarlyWarningStatus(u.earlyWarningStatus);
        return userInfo;
    }

    /**
     * Returns the first non-empty value of activityRemarkName, remarkName and name, in that order,
     * or an empty string when all are null or empty. Example: with no activity remark, remarkName
     * "Team A" and name "Li", it gives "Team A". Unlike getSelfName, it never substitutes "我".
     */
    public static String getShowName(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getActivityRemarkName()))
            return userInfo.getActivityRemarkName();
        if (!TextUtils.isEmpty(userInfo.getRemarkName()))
            return userInfo.getRemarkName();
        if (!TextUtils.isEmpty(userInfo.getName()))
            return userInfo.getName();
        return "";
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public boolean isRecord() {
        return isRecord;
    }

    public void setRecord(boolean record) {
        isRecord = record;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getEnglishName() {
        return null;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getActivityRemarkName() {
        return activityRemarkName;
    }

    public void setActivityRemarkName(String activityRemarkName) {
        this.activityRemarkName = activityRemarkName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Passes the stored avatar through HttpConstants.imgUrl, while getAvatar returns the stored
     * value unchanged; createFromUserInfo copies that raw value.
     */
    public String getAvatarUrl() {
        return HttpConstants.imgUrl(avatar);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    /**
     * A null or empty gender reads as "M", but setGender stores the value unchanged, so
     * generateHashCode still appends the raw field.
     */
    public String getGender() {
        if (TextUtils.isEmpty(gender))
            return "M";
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Follows the same fallback as getShowName, but returns "我" for the current user and ends with
     * name itself, which may be null rather than an empty string.
     */
    public String getSelfName() {
        if (isSelf())
            return "我";
        if (! TextUtils.isEmpty(activityRemarkName))
            return activityRemarkName;
        if (!TextUtils.isEmpty(remarkName))
            return remarkName;
        return name;
    }

    /**
     * Runs the same steps as getSelfName, so both return the same text for the same user.
     */
    public String getMapMarkerName() {
        if (isSelf())
            return "我";
        if (! TextUtils.isEmpty(activityRemarkName))
            return activityRemarkName;
        if (!TextUtils.isEmpty(remarkName))
            return remarkName;
        return name;
    }

    /**
     * Skips the remark names and uses "我" or the raw name, then appends "(队长)" when isCaptain is
     * set. Example: a captain named Li who is not the current user gives "Li(队长)".
     */
    public String getSelfWithCaptain() {
        return (isSelf()? "我": name) + (isCaptain()? "(队长)": "");
    }

    /**
     * Checks the logged-in user held by SparkApplication on each call, so the answer follows
     * changes to that user, and with no logged-in user it returns false. The isSelf field is
     * separate and is not read here.
     */
    public boolean isSelf() {
        return SparkApplication.getUserInfo() != null
                && SparkApplication.getUserInfo().getId().equals(id);
    }

    public boolean isSos() {
        return isSos;
    }

    public void setSos(boolean sos) {
        isSos = sos;
    }

    public boolean isCaptain() {
        return isCaptain;
    }

    public void setCaptain(boolean captain) {
        isCaptain = captain;
    }

    /**
     * Each role predicate tests userRole against one constant; ROLE_MANAGER and ROLE_NULL have no
     * predicate of their own.
     */
    public boolean isOnlooker() {
        return userRole == ROLE_ONLOOKER;
    }

    public boolean isRecurer() {
        return userRole == ROLE_RECURER;
    }

    public boolean isTeamMember() {
        return userRole == ROLE_MEMBER;
    }

    public void setUserRole(int role) {
        userRole = role;
    }

    /**
     * Joins id, name, userName, avatar, tags, gender, phoneNumber, the isSos, isSelf (the field,
     * not isSelf()) and isCaptain flags, userRole and isReachTarget with ";" and hashes the
     * result. A null string appends as "null", so id "7", name "Li" and all else unset gives
     * "7;Li;null;null;null;null;null;false;false;false;0;false". Remark names, online state and
     * warning status are left out, so changing only those keeps the key.
     */
    public void generateHashCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(";");
        sb.append(name).append(";");
        sb.append(userName).append(";");

        sb.append(avatar).append(";");

        sb.append(tags).append(";");
        sb.append(gender).append(";");
        sb.append(phoneNumber).append(";");
        sb.append(isSos).append(";");
        sb.append(isSelf).append(";");
        sb.append(isCaptain).append(";");

        sb.append(userRole);

        sb.append(";");
        sb.append(isReachTarget);

        key = CommonUtils.hashKey(sb.toString());
    }

    /**
     * Rebuilds the key on every call, so callers comparing two users' keys, as MarkerBean.equals
     * does, see content changes at once.
     */
    public String getKey() {
        generateHashCode();
        return key;
    }

    public boolean isBindDevice() {
        return isBindDevice;
    }

    public void setBindDevice(boolean bindDevice) {
        isBindDevice = bindDevice;
    }

    public int getUserRole() {
        return userRole;
    }

    public boolean isReachTarget() {
        return isReachTarget;
    }

    public void setReachTarget(boolean reachTarget) {
        isReachTarget = reachTarget;
    }

    public boolean isJoinTask() {
        return isJoinTask;
    }

    public void setJoinTask(boolean joinTask) {
        isJoinTask = joinTask;
    }

    public boolean isCreater() {
        return userRole == ROLE_CREATER;
    }

    /**
     * Orders users by userRole, ascending. For a manager (1) against a member (2), 1 - 2 = -1, so
     * the manager sorts first; equal roles give 0 whatever the other fields hold.
     */
    @Override
    public int compareTo(UserInfo another) {
        return userRole - another.userRole;
    }

    public long getRecvLocationTime() {
        return recvLocationTime;
    }

    public void setRecvLocationTime(long recvLocationTime) {
        this.recvLocationTime = recvLocationTime;
    }

    public boolean isDeviceOnline() {
        return isDeviceOnline;
    }

    public void setDeviceOnline(boolean deviceOnline) {
        isDeviceOnline = deviceOnline;
    }

    public int getEarlyWarningStatus() {
        return earlyWarningStatus;
    }

    public void setEarlyWarningStatus(int earlyWarningStatus) {
        this.earlyWarningStatus = earlyWarningStatus;
    }

    /**
     * True only for WARNING_TRIGGER (2) and WARNING_CONFIRM (3); none, recorded, ended and
     * cancelled all count as not warning.
     */
    public boolean isWarning() {
        return earlyWarningStatus == WARNING_TRIGGER || earlyWarningStatus == WARNING_CONFIRM;
    }
}
