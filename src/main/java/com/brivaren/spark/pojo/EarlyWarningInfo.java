/*
 * A task's warning entry that pairs a member with the rescue or emergency user, read through
 * getters only.
 */
package com.brivaren.spark.pojo;

/**
 * 任务的预警登记：预警对象及负责救援的用户
 */
public class EarlyWarningInfo {
    private String memberId;
    private String rescueOrEmergencyUserId;

    public String getMemberId() {
        return memberId;
    }

    public String getRescueOrEmergencyUserId() {
        return rescueOrEmergencyUserId;
    }
}
