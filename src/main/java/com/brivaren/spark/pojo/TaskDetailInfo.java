/*
 * Models the full detail of one task as a read-only tree: the task's own settings and state flags,
 * its route points, member roles, member profiles and equipment, each as a nested static bean. No
 * class here has setters or explicit constructors, so values can only arrive through something
 * that writes private fields directly, such as a reflection-based JSON parser. Every getter
 * returns the stored reference itself. A list the source leaves out is therefore null rather than
 * empty, and a list a caller gets can be changed in place.
 */
package com.brivaren.spark.pojo;

import java.util.List;

/**
 * 任务详情（api/activity/getdetail）。Times are server UTC strings; the passwords are the join,
 * guard and follow codes.
 */
public class TaskDetailInfo {
    private String id;
    private String name;
    private String passWord;
    private String guardPassword;
    private String followPassword;
    private String startTime;
    private String endTime;
    private boolean isAutomaticEnd;
    private int effectiveTargetRange;
    private String explain;
    private String notice;
    private String frequencyBand;
    private String launchDateTime;
    private String launchBy;
    /**
     * An int state for the user in this task; the nested ActivityPointsBean has a boolean of the
     * same name, so the two must not be confused.
     */
    private int userState;
    private boolean isParticipateMission;
    /**
     * Each of the completed, finished and dissolved flags has its own time string next to it; the
     * class neither parses those times nor checks that a time is present when its flag is true.
     */
    private boolean isCompleted;
    private String completedTime;
    private boolean isFinished;
    private String finishedTime;
    private boolean isDissolutioned;
    private String dissolutionedTime;
    /**
     * level, parentId, subActivityCount and activityIds are stored as sent and not checked against
     * each other, so for example subActivityCount need not equal activityIds.size().
     */
    private int level;
    private String parentId;
    private int subActivityCount;
    private List<String> activityIds;
    /**
     * A single nested object; null when the source has none.
     */
    private EarlyWarningInfo earlyWarning;
    private List<ActivityPointsBean> activityPoints;
    private List<ActivityMembersBean> activityMembers;
    private List<MemberDatasBean> memberDatas;
    private List<ActivityEquipmentsBean> activityEquipments;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getGuardPassword() {
        return guardPassword;
    }

    public String getFollowPassword() {
        return followPassword;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isIsAutomaticEnd() {
        return isAutomaticEnd;
    }

    public int getEffectiveTargetRange() {
        return effectiveTargetRange;
    }

    public String getExplain() {
        return explain;
    }

    public String getNotice() {
        return notice;
    }

    public String getFrequencyBand() {
        return frequencyBand;
    }

    public String getLaunchDateTime() {
        return launchDateTime;
    }

    public String getLaunchBy() {
        return launchBy;
    }

    public int getUserState() {
        return userState;
    }

    public boolean isParticipateMission() {
        return isParticipateMission;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public String getFinishedTime() {
        return finishedTime;
    }

    public boolean isDissolutioned() {
        return isDissolutioned;
    }

    public String getDissolutionedTime() {
        return dissolutionedTime;
    }

    public int getLevel() {
        return level;
    }

    public String getParentId() {
        return parentId;
    }

    public int getSubActivityCount() {
        return subActivityCount;
    }

    public List<String> getActivityIds() {
        return activityIds;
    }

    public EarlyWarningInfo getEarlyWarning() {
        return earlyWarning;
    }

    public List<ActivityPointsBean> getActivityPoints() {
        return activityPoints;
    }

    public List<ActivityMembersBean> getActivityMembers() {
        return activityMembers;
    }

    public List<MemberDatasBean> getMemberDatas() {
        return memberDatas;
    }

    public List<ActivityEquipmentsBean> getActivityEquipments() {
        return activityEquipments;
    }

    /**
     * 路线点。level 0 is the destination; userState tells whether the user signed in there.
     */
    public static class ActivityPointsBean {
        private String id;
        private String name;
        private String address;
        /**
         * Coordinates are plain doubles with no range check; a missing value reads as 0.0, 0.0.
         */
        private double latitude;
        private double longitude;
        private int level;
        /**
         * Becomes signInCount of the TaskPointInfo that TaskPointInfo.generateByActivityPoint
         * builds from this bean.
         */
        private int throughPointCount;
        /**
         * A boolean here; TaskPointInfo.generateByActivityPoint copies it into reach.
         */
        private boolean userState;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getLevel() {
            return level;
        }

        public int getThroughPointCount() {
            return throughPointCount;
        }

        public boolean isUserState() {
            return userState;
        }
    }

    /**
     * 队员及其角色（UserInfo.ROLE_*）
     */
    public static class ActivityMembersBean {
        private String memberId;
        /**
         * Plain int, not an enum, so an unknown role value is kept rather than rejected.
         */
        private int type;

        public String getMemberId() {
            return memberId;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 队员资料，与 UserInfo 同形
     */
    public static class MemberDatasBean extends UserInfo {

        /**
         * Passes this bean, which already is a UserInfo by inheritance, to
         * UserInfo.createFromUserInfo and returns whatever that factory builds from it.
         */
        public UserInfo convertToUserInfo() {
            return UserInfo.createFromUserInfo(this);
        }
    }

    public static class ActivityEquipmentsBean {
        private String equipmentId;
        private String equipmentName;
        private String equipmentContent;
        /**
         * equipmentImages and equipmentTags are single strings; if they hold several items,
         * splitting them is left to the caller.
         */
        private String equipmentImages;
        private String equipmentTags;
        private String updateTime;

        public String getEquipmentId() {
            return equipmentId;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public String getEquipmentContent() {
            return equipmentContent;
        }

        public String getEquipmentImages() {
            return equipmentImages;
        }

        public String getEquipmentTags() {
            return equipmentTags;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }
}
