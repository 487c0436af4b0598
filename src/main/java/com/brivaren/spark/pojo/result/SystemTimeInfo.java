/*
 * Holds one long timestamp with accessors, zero until set; its unit isn't fixed here.
 */
package com.brivaren.spark.pojo.result;

public class SystemTimeInfo {
    private long currentTimestamp;

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(long currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }
}
