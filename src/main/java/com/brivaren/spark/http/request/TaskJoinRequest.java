package com.brivaren.spark.http.request;

/**
 * Join request: the task code ("任务口令") sent as the task's password.
 */
public class TaskJoinRequest {

    private String passWord;

    public TaskJoinRequest(String passWord) {
        this.passWord = passWord;
    }

    public String getPassWord() {
        return passWord;
    }
}
