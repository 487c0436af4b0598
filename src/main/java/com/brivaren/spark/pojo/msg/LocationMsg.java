package com.brivaren.spark.pojo.msg;

import com.amap.api.location.AMapLocation;

/**
 * A phone fix (GCJ-02) posted on EventBus by ALocationManager and LocationService.
 */
public class LocationMsg {
    private AMapLocation location;

    public LocationMsg(AMapLocation location) {
        this.location = location;
    }

    public AMapLocation getLocation() {
        return location;
    }
}
