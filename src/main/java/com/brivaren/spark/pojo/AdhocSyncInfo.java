/*
 * Ad hoc network sync notice for a member of a task; only the role and the member are read back,
 * and the other fields are write-only here.
 */
package com.brivaren.spark.pojo;

/**
 * 组网同步通知。adHocRole 1 is the main network.
 */
public class AdhocSyncInfo {
    private String activityId;
    private int adHocRole;
    private int flag;
    private String dmrId;
    private String memberId;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Compare with 1 to tell the main network from the others.
     */
    public int getAdHocRole() {
        return adHocRole;
    }

    public void setAdHocRole(int adHocRole) {
        this.adHocRole = adHocRole;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setDmrId(String dmrId) {
        this.dmrId = dmrId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
