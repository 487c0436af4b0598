// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.model;

import java.util.List;

/**
 * Nothing is drawn here; AMap draws each Circle on its map.
 */
public final class Circle extends Overlay {
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options, List<Circle> owner) {
        super(owner);
        center = options.center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
