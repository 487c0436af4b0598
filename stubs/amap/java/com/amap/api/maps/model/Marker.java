// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.model;

import java.util.List;

/**
 * Keeps values only and draws nothing; AMap's Marker is shown on its map.
 */
public final class Marker extends Overlay {
    private LatLng position;
    private final String title;
    private final String snippet;
    private final float zIndex;
    private BitmapDescriptor icon;
    private Object object;
    private boolean clickable = true;

    public Marker(MarkerOptions options, List<Marker> owner) {
        super(owner);
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        zIndex = options.zIndex;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * Ignores both values; AMap's Marker moves its anchor point.
     */
    public void setAnchor(float u, float v) {
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
