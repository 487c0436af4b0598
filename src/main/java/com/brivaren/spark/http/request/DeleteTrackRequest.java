/*
 * Request body carrying a single trailId string, which stays null until set.
 */
package com.brivaren.spark.http.request;

public class DeleteTrackRequest {
    private String trailId;

    public String getTrailId() {
        return trailId;
    }

    public void setTrailId(String trailId) {
        this.trailId = trailId;
    }
}
