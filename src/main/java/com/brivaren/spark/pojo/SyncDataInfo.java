/*
 * Plain holder for one sync run: start and end times plus the counts uploaded and downloaded. It
 * has no logic; all values come and go through its getters and setters.
 */
package com.brivaren.spark.pojo;

public class SyncDataInfo {
    /**
     * The times are longs and the counts are ints. Nothing here checks that end follows start or
     * that counts are non-negative.
     */
    private long startSyncTime;
    private long endSyncTime;
    private int uploadCount;
    private int downCount;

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
}
