/*
 * Holds the server's latest position for each member of a task as a list of items, each with a
 * nested LocationBean and the bound radio's details. items is null when the key is absent, so
 * check it before iterating.
 */
package com.brivaren.spark.pojo.result;

import java.util.List;

/**
 * Last known places of a task's members.
 */
public class LastLocationResult {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * time is UTC text; number and the frequencies are those of the radio the user has bound.
     */
    public static class ItemsBean {
        private String userId;
        private String activityId;
        private LocationBean location;
        /**
         * Speed is a boxed Double, unlike the primitive fields, so it can be null; unboxing it
         * into a double without a check throws NullPointerException.
         */
        private Double speed;
        /**
         * Primitive float, reading 0 when absent.
         */
        private float accuracy;
        private String time;
        private int groupId;
        private String number;
        private String macAddress;
        private String receiveFrequency;
        private String transmitFrequency;

        public String getUserId() {
            return userId;
        }

        public String getActivityId() {
            return activityId;
        }

        public LocationBean getLocation() {
            return location;
        }

        public Double getSpeed() {
            return speed;
        }

        public float getAccuracy() {
            return accuracy;
        }

        public String getTime() {
            return time;
        }

        public int getGroupId() {
            return groupId;
        }

        public String getNumber() {
            return number;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public String getReceiveFrequency() {
            return receiveFrequency;
        }

        public String getTransmitFrequency() {
            return transmitFrequency;
        }
    }

    /**
     * A separate class from WsMsgBean's LocationBean: altitude here is a float, and the class is
     * nested in LastLocationResult rather than in ItemsBean.
     */
    public static class LocationBean {
        private double latitude;
        private double longitude;
        private float altitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public float getAltitude() {
            return altitude;
        }
    }
}
