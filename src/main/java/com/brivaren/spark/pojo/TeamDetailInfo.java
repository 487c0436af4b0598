/*
 * Serializable team detail whose people are split into three lists: team members, gatherers and
 * watchers, and rescuers. Id lookups scan these lists linearly with equals and stop at the first
 * match. Password, frequency band and destination getters return "" instead of null.
 */
package com.brivaren.spark.pojo;

import java.io.Serializable;
import java.util.List;

public class TeamDetailInfo implements Serializable {

    /**
     * 团队开始时间
     */
    private String dateTime;

    private String id;

    /**
     * 团队组名
     */
    private String name;

    /**
     * 用户状态
     */
    private int userState;
    /**
     * 组密码
     */
    private String passWord;

    /**
     * 领队人
     */
    private String capTain;

    /**
     * 频点
     */
    private String frequencyBand;

    /**
     * 目的地
     */
    private String destination;

    /**
     * The lookup methods iterate these lists directly, so a null list throws NullPointerException,
     * as does a member with a null id.
     */
    private List<UserInfo> teamMember;
    private List<UserInfo> gatherAndWatchMember;//采集者和观察者
    private List<UserInfo> rescueMember;//拯救者


    /**
     * Returns the text before the first space. For "X Y" it returns "X", and a value with no
     * space, or null, is returned unchanged.
     */
    public String getDate() {
        return dateTime != null && dateTime.contains(" ") ?
                dateTime.substring(0, dateTime.indexOf(" ")) : dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public String getPassWord() {
        // Callers get "" rather than null; the same holds for frequency band and destination.
        return passWord == null ? "" : passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCapTain() {
        return capTain;
    }

    public void setCapTain(String capTain) {
        this.capTain = capTain;
    }

    public String getFrequencyBand() {
        return frequencyBand == null ? "" : frequencyBand;
    }

    public void setFrequencyBand(String frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public String getDestination() {
        return destination == null ? "" : destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public List<UserInfo> getTeamMember() {
        return teamMember;
    }

    public void setTeamMember(List<UserInfo> teamMember) {
        this.teamMember = teamMember;
    }

    public List<UserInfo> getGatherAndWatchMember() {
        return gatherAndWatchMember;
    }

    public void setGatherAndWatchMember(List<UserInfo> gatherAndWatchMember) {
        this.gatherAndWatchMember = gatherAndWatchMember;
    }

    public List<UserInfo> getRescueMember() {
        return rescueMember;
    }

    public void setRescueMember(List<UserInfo> rescueMember) {
        this.rescueMember = rescueMember;
    }

    /**
     * 获取创建者
     */
    public UserInfo getCreator() {
        // Matches member ids against capTain and returns the first hit, or null when none match,
        // including when capTain is null.
        for(UserInfo userInfo:teamMember){
            if (userInfo.getId().equals(capTain)) {
                return userInfo;
            }
        }
        return null;
    }

    /**
     * 获取创建者名字
     */
    public String getCapTainName(){
        // Returns null when no team member matches the captain id.
        UserInfo userInfo = getCreator();
        if (userInfo != null) {
            return UserInfo.getShowName(userInfo);
        }

        return null;
    }

    /**
     * 是否是队员
     */
    public boolean isJoin(String userId) {
        //teamMember 包含创建者
        for (UserInfo userInfo : teamMember) {
            // Checks only teamMember, so a user who appears only among watchers or rescuers
            // returns false.
            if (userInfo.getId().equals(userId)) {
                return true;
            }
        }

        return false;
    }

    public boolean isWatch(String userId) {
        // Checks only gatherAndWatchMember; rescuers are not included.
        for (UserInfo info : gatherAndWatchMember) {
            if (info.getId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取团队用户信息
     */
    public UserInfo getTeamUser(String userId) {
        // Uses the same scan as isJoin but returns the matching entry, or null if there is none.
        for (UserInfo userInfo : teamMember) {
            if (userInfo.getId().equals(userId)) {
                return userInfo;
            }
        }

        return null;
    }
}
