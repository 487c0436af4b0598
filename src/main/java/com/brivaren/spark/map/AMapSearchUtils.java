/*
 * Wraps the map library's share-URL and reverse-geocode searches in one lazily created singleton.
 * The constructor builds a share searcher and a geocode searcher from the application context and
 * registers the instance as the share searcher's callback. Each share method stores the caller's
 * listener in one shared field, builds a library query from LatLng points and starts an async
 * request. Every share callback, whichever kind fires, forwards url and rCode to that field, so
 * overlapping requests all report to the listener passed last. Reverse geocoding skips that field
 * and sets the caller's listener on the geocode searcher directly.
 */
package com.brivaren.spark.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LatLonSharePoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.share.ShareSearch;
import com.brivaren.spark.SparkApplication;

/**
 * 分享高德地图url
 */
public class AMapSearchUtils implements ShareSearch.OnShareSearchListener {

    /**
     * Single shared instance, created by get() on its first call and never cleared afterwards.
     */
    private static AMapSearchUtils instance;
    private ShareSearch mShareSearch;
    private GeocodeSearch mGeocodeSearch;
    /**
     * Receiver for every share callback. Each share method overwrites it, so it holds only the
     * most recent caller's listener. It stays null until a share method has run.
     */
    private OnSearchListener mSearchListener;

    public static AMapSearchUtils get() {
        if (instance == null) {
            instance = new AMapSearchUtils();
        }
        return instance;
    }

    private AMapSearchUtils() {
        mShareSearch = new ShareSearch(SparkApplication.getCtx());
        // Registering this object routes every share callback kind into the forwarding methods
        // below.
        mShareSearch.setOnShareSearchListener(this);
        mGeocodeSearch = new GeocodeSearch(SparkApplication.getCtx());
    }

    /**
     * 逆编码
     *
     * @param point 坐标
     */
    public void regeocode(LatLng point, GeocodeSearch.OnGeocodeSearchListener listener) {
        // Each call replaces the listener on the one shared geocode searcher, so the latest
        // caller's listener is the one set.
        mGeocodeSearch.setOnGeocodeSearchListener(listener);
        LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
        // Searches a radius of 200 around the point, which is given in the library's own
        // coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 高德地图poisearch的url
     *
     * @param latLng   位置
     * @param poiName  名称
     * @param address  地址
     * @param listener {@link OnSearchListener#onUrlSearched(String, int)}
     */
    public void sharePOI(LatLng latLng, String poiName, String address, OnSearchListener listener) {
        mSearchListener = listener;
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // The item gets a null id, so only position, name and address describe the shared point.
        PoiItem poiItem = new PoiItem(null, latLonPoint, poiName, address);
        mShareSearch.searchPoiShareUrlAsyn(poiItem);
    }

    /**
     * 高德地图位置分享的url
     *
     * @param latLng   位置
     * @param address  名称
     * @param listener {@link OnSearchListener#onUrlSearched(String, int)}
     */
    public void shareLocation(LatLng latLng, String address, OnSearchListener listener) {
        mSearchListener = listener;
        LatLonSharePoint sharePoint = new LatLonSharePoint(latLng.latitude, latLng.longitude, address);
        // The result comes back through onLocationShareUrlSearched.
        mShareSearch.searchLocationShareUrlAsyn(sharePoint);
    }

    /**
     * 高德地图route的url
     *
     * @param fromLatLng 起点
     * @param toLatLong  终点
     * @param listener   {@link OnSearchListener#onUrlSearched(String, int)}
     */
    public void shareRoute(LatLng fromLatLng, LatLng toLatLong, OnSearchListener listener) {
        mSearchListener = listener;
        LatLonPoint start = new LatLonPoint(fromLatLng.latitude, fromLatLng.longitude);
        LatLonPoint end = new LatLonPoint(toLatLong.latitude, toLatLong.longitude);
        ShareSearch.ShareFromAndTo fromAndTo = new ShareSearch.ShareFromAndTo(start, end);
        // Driving-route share with mode 0. Its result arrives in onDrivingRouteShareUrlSearched.
        ShareSearch.ShareDrivingRouteQuery query = new ShareSearch.ShareDrivingRouteQuery(fromAndTo, 0);
        mShareSearch.searchDrivingRouteShareUrlAsyn(query);
    }

    /**
     * 高德地图导航的url
     *
     * @param fromLatLng 起点
     * @param toLatLong  终点
     * @param listener   {@link OnSearchListener#onUrlSearched(String, int)}
     */
    public void shareNavi(LatLng fromLatLng, LatLng toLatLong, OnSearchListener listener) {
        mSearchListener = listener;
        LatLonPoint start = new LatLonPoint(fromLatLng.latitude, fromLatLng.longitude);
        LatLonPoint end = new LatLonPoint(toLatLong.latitude, toLatLong.longitude);
        ShareSearch.ShareFromAndTo fromAndTo = new ShareSearch.ShareFromAndTo(start, end);
        // Navigation share with mode 0, answered by onNaviShareUrlSearched.
        ShareSearch.ShareNaviQuery query = new ShareSearch.ShareNaviQuery(fromAndTo, 0);
        mShareSearch.searchNaviShareUrlAsyn(query);
    }

    @Override
    public void onPoiShareUrlSearched(String url, int rCode) {
        // Assumes a share method has already stored a listener. The url and result code pass
        // through unchanged.
        mSearchListener.onUrlSearched(url, rCode);
    }

    @Override
    public void onLocationShareUrlSearched(String url, int rCode) {
        mSearchListener.onUrlSearched(url, rCode);
    }

    @Override
    public void onNaviShareUrlSearched(String url, int rCode) {
        mSearchListener.onUrlSearched(url, rCode);
    }

    /**
     * The bus and walk route callbacks forward in the same way as the others.
     */
    @Override
    public void onBusRouteShareUrlSearched(String url, int rCode) {
        mSearchListener.onUrlSearched(url, rCode);
    }

    @Override
    public void onWalkRouteShareUrlSearched(String url, int rCode) {
        mSearchListener.onUrlSearched(url, rCode);
    }

    @Override
    public void onDrivingRouteShareUrlSearched(String url, int rCode) {
        mSearchListener.onUrlSearched(url, rCode);
    }


    /**
     * One callback for every kind of share URL. rCode is the library's result code, passed on as
     * received.
     */
    public interface OnSearchListener {
        void onUrlSearched(String url, int rCode);
    }
}
