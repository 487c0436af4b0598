// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.model;

public final class TextOptions {
    String text;
    LatLng position;
    int fontColor = 0xFF000000;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions fontColor(int color) {
        fontColor = color;
        return this;
    }

    /**
     * Ignores the size, as backgroundColor below ignores its colour; AMap keeps both.
     */
    public TextOptions fontSize(int size) {
        return this;
    }

    public TextOptions backgroundColor(int color) {
        return this;
    }
}
