/*
 * Groups a sync run's start and end times with upload and download counts, all getter/setter
 * properties that default to zero until set.
 */
package com.brivaren.spark.pojo.msg;

public class TrackSyncMsg {
    private long startSyncTime;
    private long endSyncTime;
    private int uploadCount;

    public long getStartSyncTime() {
        return startSyncTime;
    }

    public void setStartSyncTime(long startSyncTime) {
        this.startSyncTime = startSyncTime;
    }

    public long getEndSyncTime() {
        return endSyncTime;
    }

    public void setEndSyncTime(long endSyncTime) {
        this.endSyncTime = endSyncTime;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    /**
     * Declared after its accessors; where a field sits in the class has no effect in Java.
     */
    private int downCount;
}
