// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

/**
 * Reverse geocoding from the stand-in's places (core.Places), answered on the main looper: the
 * nearest place gives the address, city code and ad code; a point over 50 km from every place gets
 * an empty address, as AMap gives where it knows none.
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final float KNOWN_RANGE = 50_000f;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem nearest = null;
        float best = KNOWN_RANGE;
        for (PoiItem item : Places.all()) {
            float d = Places.distance(query.point, item.getLatLonPoint());
            if (d <= best) {
                best = d;
                nearest = item;
            }
        }
        RegeocodeAddress address = nearest == null ? new RegeocodeAddress("", "", "")
                : new RegeocodeAddress(Places.formatAddress(nearest), nearest.getCityCode(), nearest.getAdCode());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(query, address), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
