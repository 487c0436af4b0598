package com.brivaren.spark.http.request.dto;

/**
 * 任务更新里的队员：id is the activity id, type the role, appointor who appointed the member.
 */
public class ActivityMemberDto {
    private String id;
    private String memberId;
    private int type;
    private String appointor;

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAppointor(String appointor) {
        this.appointor = appointor;
    }
}
