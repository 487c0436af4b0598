package com.brivaren.spark.pojo;

/**
 * A share text picked apart: type 0 rescue, 1 task, 2 follow, 3 guard, and its code.
 */
public class ShareInfo {
    private int type;
    private String code;

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
