/*
 * Invitation request body made of an activity id, an integer invite member type and the ids of the
 * members to invite.
 */
package com.brivaren.spark.http.request;

import java.util.List;

public class InvitePartnerRequest {
    private String activityId;
    private int inviteMemberType;
    private List<String> memberIds;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public int getInviteMemberType() {
        return inviteMemberType;
    }

    public void setInviteMemberType(int inviteMemberType) {
        this.inviteMemberType = inviteMemberType;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    /**
     * Keeps the given list itself, and stores a null or empty list as it is.
     */
    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }
}
