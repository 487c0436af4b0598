/*
 * One early warning looked up by its code: the warning itself with its task, the warned user, and
 * their last known place and time. All three parts and the nested beans have getters only, so
 * their fields are set from outside the shown methods.
 */
package com.brivaren.spark.pojo;

/**
 * An early warning found by its code, with the warned user and their last place.
 */
public class EarlyWarningDetailInfo {
    private EarlyWarningBean earlyWarning;
    private LbsLocationBean lbsLocation;
    private UserInfo user;

    public EarlyWarningBean getEarlyWarning() {
        return earlyWarning;
    }

    public LbsLocationBean getLbsLocation() {
        return lbsLocation;
    }

    public UserInfo getUser() {
        return user;
    }

    public static class EarlyWarningBean {
        private int earlyWarningState;
        private String remark;
        private String rescueOrEmergencyUserId;
        /**
         * The task the warning belongs to, as a full MyTaskInfo.
         */
        private MyTaskInfo activity;

        public int getEarlyWarningState() {
            return earlyWarningState;
        }

        public String getRemark() {
            return remark;
        }

        public String getRescueOrEmergencyUserId() {
            return rescueOrEmergencyUserId;
        }

        public MyTaskInfo getActivity() {
            return activity;
        }
    }

    public static class LbsLocationBean {
        private double latitude;
        private double longitude;
        /**
         * Time of that position, kept as text.
         */
        private String time;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getTime() {
            return time;
        }
    }
}
