package com.brivaren.spark.pojo;

/**
 * A rescue service scope: key sent to the server, value shown.
 */
public class ServiceScopeInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
