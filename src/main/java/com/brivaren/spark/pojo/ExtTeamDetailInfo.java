/*
 * Declares nothing of its own; every member comes from TeamDetailInfo.
 */
package com.brivaren.spark.pojo;

public class ExtTeamDetailInfo extends TeamDetailInfo {
}
