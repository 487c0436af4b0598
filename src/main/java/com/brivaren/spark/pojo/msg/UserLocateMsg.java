package com.brivaren.spark.pojo.msg;

import com.brivaren.spark.pojo.UserInfo;

/**
 * Asks the task map to centre on a member (posted from the team settings).
 */
public class UserLocateMsg {
    private UserInfo user;

    public UserLocateMsg(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUser() {
        return user;
    }
}
