// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.core;

public class LatLonSharePoint extends LatLonPoint {
    private final String name;

    public LatLonSharePoint(double latitude, double longitude, String name) {
        super(latitude, longitude);
        this.name = name;
    }

    public String getSharePointName() {
        return name;
    }
}
