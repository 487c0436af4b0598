package com.brivaren.spark.pojo.msg;

/**
 * Voice frames from the radio are arriving: how many of the current burst so far.
 */
public class VoicePackageMsg {
    private int count;

    public void setCount(int count) {
        this.count = count;
    }
}
