/*
 * A paging request for one member's track points in one task, nested in a ParametersBean under
 * parameters.
 */
package com.brivaren.spark.http.request;

/**
 * api/position/getlist：一个成员在一个任务中的轨迹点，分页。
 */
public class TracePageRequest {
    private ParametersBean parameters;

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    /**
     * skipCount and maxResultCount are ints defaulting to 0; e.g. skipCount 100 with
     * maxResultCount 50 asks for points 101 to 150.
     */
    public static class ParametersBean {
        private int skipCount;
        private int maxResultCount;
        /**
         * activityId and userId together pick the track. TrackSyncRequest targets the same
         * endpoint with flat fields and sync times instead of this nesting.
         */
        private String activityId;
        private String userId;

        public void setSkipCount(int skipCount) {
            this.skipCount = skipCount;
        }

        public void setMaxResultCount(int maxResultCount) {
            this.maxResultCount = maxResultCount;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
