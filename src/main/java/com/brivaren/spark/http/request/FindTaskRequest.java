package com.brivaren.spark.http.request;

/**
 * Looks a task up by its code (api/activity/findbypassword).
 */
public class FindTaskRequest {
    private String passWord;

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
