/*
 * Wraps one destination string behind a getter and setter; it is null until set.
 */
package com.brivaren.spark.pojo.msg;

public class TeamDistinationMsg {
    private String distination;

    public String getDistination() {
        return distination;
    }

    public void setDistination(String distination) {
        this.distination = distination;
    }
}
