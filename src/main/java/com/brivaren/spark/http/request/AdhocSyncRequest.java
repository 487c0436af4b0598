package com.brivaren.spark.http.request;

/**
 * Marks the user as synced with the task's ad-hoc network (api/adhoc/synchronization).
 */
public class AdhocSyncRequest {
    private String activityId;

    public AdhocSyncRequest(String activityId) {
        this.activityId = activityId;
    }
}
