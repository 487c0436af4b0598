// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.model;

import java.util.List;

/**
 * Nothing is drawn here; AMap's Text is shown on its map.
 */
public final class Text extends Overlay {
    private final String text;
    private final LatLng position;
    private final int fontColor;

    public Text(TextOptions options, List<Text> owner) {
        super(owner);
        text = options.text;
        position = options.position;
        fontColor = options.fontColor;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getFontColor() {
        return fontColor;
    }
}
