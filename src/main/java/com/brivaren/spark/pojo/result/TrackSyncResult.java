/*
 * Holds one page of raw track points, each a flat ItemsBean with coordinates, speed, accuracy and
 * both timestamps as text. totalCount counts points across all pages, so with 250 points and 100
 * per page three requests cover them.
 */
package com.brivaren.spark.pojo.result;

import java.util.List;

/**
 * A page of track points; items is mutable (filtered in place).
 */
public class TrackSyncResult {
    private int totalCount;
    private List<ItemsBean> items;

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the held list itself, not a copy, so any removal made through it is seen by every
     * later getItems call.
     */
    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * time is when the point was taken, creationTime when the server took it (UTC text).
     */
    public static class ItemsBean {
        private String time;
        private String creationTime;
        private String activityId;
        private String userId;
        private float speed;
        private float accuracy;
        /**
         * Coordinates sit directly on the item here, unlike LastLocationResult, which nests them
         * in a LocationBean.
         */
        private double latitude;
        private double longitude;
        private float altitude;
        private int groupId;

        public String getTime() {
            return time;
        }

        public String getCreationTime() {
            return creationTime;
        }

        public String getActivityId() {
            return activityId;
        }

        public String getUserId() {
            return userId;
        }

        public float getSpeed() {
            return speed;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getAltitude() {
            return altitude;
        }

        public int getGroupId() {
            return groupId;
        }
    }
}
