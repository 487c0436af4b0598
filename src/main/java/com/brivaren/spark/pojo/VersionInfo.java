package com.brivaren.spark.pojo;

/**
 * 版本信息 of the app (platform Android) or of the radio's firmware (platform DP8100).
 */
public class VersionInfo {
    private String version;
    private Integer versionCode;
    private boolean isForce;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public boolean isForce() {
        return isForce;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
