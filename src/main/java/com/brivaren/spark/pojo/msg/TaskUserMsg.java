/*
 * Pairs an action with a user in one message; both public fields stay writable after construction.
 */
package com.brivaren.spark.pojo.msg;

import com.brivaren.spark.pojo.Action;
import com.brivaren.spark.pojo.UserInfo;

public class TaskUserMsg {
    public Action action;
    public UserInfo user;

    public TaskUserMsg(Action action, UserInfo user){
        this.action=action;
        this.user=user;
    }
}
