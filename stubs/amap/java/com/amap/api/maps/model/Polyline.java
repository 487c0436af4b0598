// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps points, color, width and dash flag only; AMap's Polyline is drawn on its map.
 */
public final class Polyline extends Overlay {
    private List<LatLng> points;
    private int color;
    private final float width;
    private final boolean dotted;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        super(owner);
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        dotted = options.dotted;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isDottedLine() {
        return dotted;
    }
}
