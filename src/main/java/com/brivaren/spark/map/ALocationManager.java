/*
 * Keeps one shared AMapLocationClient that serves both as the map's LocationSource and as the
 * client's own location listener. Continuous location is reference-counted: each start() adds a
 * reference, each stop() removes one, and the client stops only when the count returns to zero.
 * Each successful fix is stored, passed to the map's listener while the map has activated this
 * source, and posted as a LocationMsg on the default EventBus when anyone subscribes. Continuous
 * and one-shot requests share one option object, and the location mode comes from the
 * "location_model" preference.
 */
package com.brivaren.spark.map;

import android.graphics.Color;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.pojo.msg.LocationMsg;

import org.greenrobot.eventbus.EventBus;

public class ALocationManager implements LocationSource, AMapLocationListener {

    private AMapLocation mCurrentLocation;
    private OnLocationChangedListener mLocationChangedListener;

    /**
     * Number of start() calls not yet matched by stop(); never goes below zero.
     */
    private int quoteCount = 0;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Created lazily by the first get() and kept for the life of the process.
     */
    private static ALocationManager instance;

    public static ALocationManager get(){
        if (instance == null){
            instance = new ALocationManager();
        }
        return instance;
    }

    /**
     * Preference value 0 (also the default when unset) selects battery-saving mode; any other
     * value selects high accuracy.
     */
    private ALocationManager(){
        mLocationClient = new AMapLocationClient(SparkApplication.getCtx());
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(this);
        //这里默认使用省电模式
        mLocationOption.setLocationMode(PreferenceUtil.getInt("location_model",0) == 0 ? AMapLocationClientOption.AMapLocationMode.Battery_Saving : AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    }

    /**
     * Continuous settings: a fix every 8 seconds, no address, no GPS-first, 10 second request
     * timeout, sensors off, Wi-Fi scan and cache on.
     */
    private void initOption(){
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(8000L);
        //是否返回地址信息
        mLocationOption.setNeedAddress(false);
        mLocationOption.setGpsFirst(false);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        mLocationOption.setOnceLocationLatest(false);
        // The protocol setter is static, so it applies to every client, not only this option
        // object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置定位请求超时时间，单位毫秒
        mLocationOption.setHttpTimeOut(10*1000L);
        mLocationOption.setSensorEnable(false);
        mLocationOption.setWifiScan(true);
        mLocationOption.setLocationCacheEnable(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Only the address and once-flags are set; the interval, timeout and mode keep whatever the
     * shared option already holds.
     */
    private void initOnceOption(){
        //是否返回地址信息
        mLocationOption.setNeedAddress(false);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void setLocationModel(int locationModel){
        AMapLocationClientOption.AMapLocationMode mode;
        if (locationModel==0){
            mode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
        }else {
            mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
        }
        mLocationOption.setLocationMode(mode);
        // While continuous location is running the client is stopped and restarted so the new mode
        // takes effect; otherwise the option is only stored for the next start.
        if (quoteCount > 0){
            mLocationClient.stopLocation();
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }else {
            mLocationClient.setLocationOption(mLocationOption);
        }
    }

    /**启动一次定位*/
    public void startOnceLocation(){
        // While continuous location is in use, the shared option keeps its continuous settings.
        if (quoteCount == 0){
            initOnceOption();
        }
        mLocationClient.startLocation();
    }

    public void start(){
        // Only the first reference configures continuous options; later calls just start the
        // client again.
        if (++quoteCount == 1){
            initOption();
        }
        mLocationClient.startLocation();
    }

    /**
     * Reapplies continuous options and starts without changing quoteCount.
     */
    public void reStart() {
        initOption();
        mLocationClient.startLocation();
    }

    public void stop(){
        // Example: start(), start(), stop() leaves the count at 1 and the client running; a second
        // stop() reaches 0 and stops it, and extra stops stay at 0.
        if (quoteCount > 0){
            quoteCount--;
        }
        if (quoteCount == 0){
            if (mLocationClient != null){
                mLocationClient.stopLocation();
            }
        }
    }

    public boolean isStartLocation(){
        return quoteCount > 0 && mLocationClient != null && mLocationClient.isStarted();
    }

    public String locationStatusString(){
        // Diagnostic text of the reference count and client state.
        return String.format("定位状态:quoteCount=%d,locationClient=%s,locationClient.isStart=%b",quoteCount,mLocationClient == null? "null":"object",mLocationClient != null? mLocationClient.isStarted():false);
    }

    public void initMap(AMap aMap){
        // Registers this object as the map's source, which leads the map to call activate and then
        // receive fixes through onLocationChanged.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        setLocationStyle(aMap);
    }

    public void setLocationStyle(AMap aMap){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置定位蓝点的Style
        myLocationStyle.myLocationType(5);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_arrow));
        //设置定位图标边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        //设置定位蓝点精度圆圈的填充颜色
        myLocationStyle.radiusFillColor(Color.parseColor("#334a68f1"));
        //设置定位图标边框宽度
        myLocationStyle.strokeWidth(0);

        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Same style as setLocationStyle except for the arrow icon.
     */
    public void setGpsStyle(AMap aMap){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置定位蓝点的Style
        myLocationStyle.myLocationType(5);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_gps_arrow));
        //设置定位图标边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        //设置定位蓝点精度圆圈的填充颜色
        myLocationStyle.radiusFillColor(Color.parseColor("#334a68f1"));
        //设置定位图标边框宽度
        myLocationStyle.strokeWidth(0);

        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Fixes are forwarded to this listener until deactivate clears it; they are still stored
        // and posted while it is null.
        mLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mLocationChangedListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            CommonLog.w(ALocationManager.class.getSimpleName(),"高德获取gps为空");
            return;
        }
        // Error code 0 marks a successful fix; failed fixes are only logged and leave
        // mCurrentLocation unchanged.
        if (aMapLocation.getErrorCode() == 0) {
            this.mCurrentLocation = aMapLocation;
            if (mLocationChangedListener != null) {
                mLocationChangedListener.onLocationChanged(aMapLocation);
            }
            postLocation(aMapLocation);
        } else {
            String errText = "location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", ErrInfo:"
                    + aMapLocation.getErrorInfo();
            CommonLog.e("AmapError",errText);
        }
    }

    /**
     * Comes from the client's own cache, whereas getCurrentLocation returns the last successful
     * fix delivered here and is null until the first one.
     */
    public AMapLocation getLastKnownLocation(){
        return mLocationClient.getLastKnownLocation();
    }

    public AMapLocation getCurrentLocation() {
        return mCurrentLocation;
    }

    private void postLocation(AMapLocation aMapLocation){
        // Skips creating the message when no subscriber for LocationMsg is registered.
        if (EventBus.getDefault().hasSubscriberForEvent(LocationMsg.class)) {
            EventBus.getDefault().post(new LocationMsg(aMapLocation));
        }
    }

}
