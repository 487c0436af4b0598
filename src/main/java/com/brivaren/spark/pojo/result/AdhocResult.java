package com.brivaren.spark.pojo.result;

import java.util.List;

/**
 * A task's ad-hoc radio network (api/adhoc/getdetail). creatorAcyn and joined are worked out by
 * the screens from the members.
 */
public class AdhocResult {
    private String creatorId;
    private String frequency;
    private int workMode;
    private List<AdhocMember> membsers;
    private transient boolean creatorAcyn;
    private transient boolean joined;

    public String getCreatorId() {
        return creatorId;
    }

    public String getFrequency() {
        return frequency;
    }

    public int getWorkMode() {
        return workMode;
    }

    public List<AdhocMember> getMembsers() {
        return membsers;
    }

    public boolean isCreatorAcyn() {
        return creatorAcyn;
    }

    public void setCreatorAcyn(boolean creatorAcyn) {
        this.creatorAcyn = creatorAcyn;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    /**
     * A member: its index in the network, role, DMR id (its radio's device id) and flag (1 synced).
     */
    public static class AdhocMember {
        private String memberId;
        private int index;
        private int adHocRole;
        private String dmrId;
        private int flag;

        public String getMemberId() {
            return memberId;
        }

        public int getIndex() {
            return index;
        }

        public int getAdHocRole() {
            return adHocRole;
        }

        public String getDmrId() {
            return dmrId;
        }

        public int getFlag() {
            return flag;
        }
    }
}
