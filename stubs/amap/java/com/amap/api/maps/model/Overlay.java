// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps.model;

import java.util.List;

/** What markers, lines, texts and circles share: visibility, and removal from the map that holds them. */
abstract class Overlay {
    private final List<?> owner;
    boolean visible = true;

    Overlay(List<?> owner) {
        this.owner = owner;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.remove(this);
    }
}
