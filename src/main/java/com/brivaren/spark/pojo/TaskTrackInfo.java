package com.brivaren.spark.pojo;

/**
 * A task's track; nothing reads it yet.
 */
public class TaskTrackInfo {
}
