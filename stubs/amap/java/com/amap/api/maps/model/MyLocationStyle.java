// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.model;

/** How the map shows the user's position; the map keeps it. */
public final class MyLocationStyle {
    private int type;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
