// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.geocoder;

/** Forward geocoding is never asked for; the type stands in the listener. */
public final class GeocodeResult {
    private GeocodeResult() {
    }
}
