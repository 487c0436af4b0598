package com.brivaren.spark.http.request;

/**
 * Track update; nothing fills it yet.
 */
public class TrackUpdateRequest {
}
