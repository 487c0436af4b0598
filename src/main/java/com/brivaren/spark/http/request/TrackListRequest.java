package com.brivaren.spark.http.request;

/**
 * Body of api/trail/getlist; it carries its own "parameters" wrapper.
 */
public class TrackListRequest {
    private ParametersBean parameters;

    public void setParameters(ParametersBean parameters) {
        this.parameters = parameters;
    }

    /**
     * oneSelf asks for the user's own tracks; else those of activityId, or of the user's tasks.
     */
    public static class ParametersBean {
        private boolean oneSelf;
        private String activityId;
        private int skipCount;
        private int maxResultCount;

        public void setOneSelf(boolean oneSelf) {
            this.oneSelf = oneSelf;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public void setSkipCount(int skipCount) {
            this.skipCount = skipCount;
        }

        public void setMaxResultCount(int maxResultCount) {
            this.maxResultCount = maxResultCount;
        }
    }
}
