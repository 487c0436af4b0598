/*
 * Three modes, whose declaration order gives ordinals 0 to 2.
 */
package com.brivaren.spark.ui.ext;

public enum TeamModel
{
    /**
     * 组队
     */
    MODEL_PARTNER,
    /**
     * 救援
     */
    MODEL_SOS,
    /**
     * 轨迹回放
     */
    MODEL_TRACK
}
