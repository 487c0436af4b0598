/*
 * Holds four totals of one saved track, with mileage as a double and climb and speed as floats;
 * totalTime "02:10:05" means 7805 seconds.
 */
package com.brivaren.spark.pojo.result;

/**
 * A saved track's totals; totalTime is HH:MM:SS text.
 */
public class TrackSummaryResult {
    private String totalTime;
    private float totalClimb;
    private double totalMileage;
    private float fastestSpeed;

    public String getTotalTime() {
        return totalTime;
    }

    public float getTotalClimb() {
        return totalClimb;
    }

    public double getTotalMileage() {
        return totalMileage;
    }

    public float getFastestSpeed() {
        return fastestSpeed;
    }
}
