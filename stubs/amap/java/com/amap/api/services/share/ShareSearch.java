// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.services.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LatLonSharePoint;
import com.amap.api.services.core.PoiItem;

/**
 * AMap's share links come from its servers; these are built locally as AMap's public URI links
 * (uri.amap.com) and answered on the main looper.
 */
public class ShareSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnShareSearchListener listener;

    public ShareSearch(Context context) {
    }

    public void setOnShareSearchListener(OnShareSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Every answer here reports CODE_AMAP_SUCCESS; AMap reports other codes when its servers fail.
     */
    public void searchPoiShareUrlAsyn(PoiItem item) {
        String url = marker(item.getLatLonPoint(), item.getTitle());
        handler.post(() -> {
            if (listener != null) listener.onPoiShareUrlSearched(url, AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void searchLocationShareUrlAsyn(LatLonSharePoint point) {
        String url = marker(point, point.getSharePointName());
        handler.post(() -> {
            if (listener != null) listener.onLocationShareUrlSearched(url, AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void searchDrivingRouteShareUrlAsyn(ShareDrivingRouteQuery query) {
        String url = navigation(query.fromAndTo, "car");
        handler.post(() -> {
            if (listener != null) listener.onDrivingRouteShareUrlSearched(url, AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void searchNaviShareUrlAsyn(ShareNaviQuery query) {
        String url = navigation(query.fromAndTo, "car");
        handler.post(() -> {
            if (listener != null) listener.onNaviShareUrlSearched(url, AMapException.CODE_AMAP_SUCCESS);
        });
    }

    private static String lngLat(LatLonPoint p) {
        return p.getLongitude() + "," + p.getLatitude();
    }

    private static String marker(LatLonPoint p, String name) {
        return "https://uri.amap.com/marker?position=" + lngLat(p) + "&name=" + Uri.encode(name == null ? "" : name);
    }

    private static String navigation(ShareFromAndTo fromAndTo, String mode) {
        return "https://uri.amap.com/navigation?from=" + lngLat(fromAndTo.from) + "&to=" + lngLat(fromAndTo.to) + "&mode=" + mode;
    }

    public static class ShareFromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public ShareFromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class ShareDrivingRouteQuery {
        final ShareFromAndTo fromAndTo;

        /**
         * The mode is ignored, so every driving link uses mode=car; AMap's query carries the
         * chosen mode into the share.
         */
        public ShareDrivingRouteQuery(ShareFromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class ShareNaviQuery {
        final ShareFromAndTo fromAndTo;

        /**
         * The style is ignored, so navigation links also always use mode=car.
         */
        public ShareNaviQuery(ShareFromAndTo fromAndTo, int style) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnShareSearchListener {
        void onPoiShareUrlSearched(String url, int rCode);

        void onLocationShareUrlSearched(String url, int rCode);

        void onNaviShareUrlSearched(String url, int rCode);

        void onBusRouteShareUrlSearched(String url, int rCode);

        void onWalkRouteShareUrlSearched(String url, int rCode);

        void onDrivingRouteShareUrlSearched(String url, int rCode);
    }
}
