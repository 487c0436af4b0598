/*
 * Mutable request body for an adhoc commit, carrying an activity id, a frequency string, an
 * integer work mode and a list of member entries, each filled through setters. Nothing is checked,
 * so the strings and the list stay null and the ints stay 0 until they are set.
 */
package com.brivaren.spark.http.request;

import java.util.List;

public class AdhocCommitRequest {
    private String activityId;
    private String frequency;
    private int workMode;
    private List<AdhocCommitMember> members;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public List<AdhocCommitMember> getMembers() {
        return members;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getMembers.
     */
    public void setMembers(List<AdhocCommitMember> members) {
        this.members = members;
    }

    /**
     * One member entry holding an id, an integer role, a dmrId and an index, all stored unchecked.
     */
    public static class AdhocCommitMember {
        private String memberId;
        private int role;
        private String dmrId;

        private int index;

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public String getDmrId() {
            return dmrId;
        }

        public void setDmrId(String dmrId) {
            this.dmrId = dmrId;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
