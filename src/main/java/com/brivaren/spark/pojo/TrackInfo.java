package com.brivaren.spark.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A whole track handed to TrackDetailActivity as an extra: its points in order.
 */
public class TrackInfo implements Serializable {
    private List<PostionBean> postion;

    public List<PostionBean> getPostion() {
        return postion;
    }

    public static class PostionBean implements Serializable {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
