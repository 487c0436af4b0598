// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** A camera change: a new target, a new zoom, or bounds to fit with a padding. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * Works out the new camera itself from the view size; tilt and bearing, which AMap's camera
     * also carries, are not kept.
     */
    CameraPosition apply(CameraPosition from, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : from.target,
                    Float.isNaN(zoom) ? from.zoom : AMap.clampZoom(zoom));
        }
        double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        double midY = (north + south) / 2;
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * midY)))),
                (west + east) / 2 * 360.0 - 180.0);
        float fit = from.zoom;
        int w = width - 2 * padding, h = height - 2 * padding;
        if (w > 0 && h > 0) {
            double span = Math.max((east - west) / w, (south - north) / h) * 256.0;
            fit = span > 0 ? (float) (-Math.log(span) / Math.log(2)) : AMap.MAX_ZOOM;
        }
        return new CameraPosition(centre, AMap.clampZoom(fit));
    }
}
