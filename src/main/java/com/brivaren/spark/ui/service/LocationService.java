/*
 * Android service that keeps a location client running and republishes each successful fix as a
 * LocationMsg on the default EventBus. onCreate starts continuous high-accuracy updates every 10
 * s, registers a screen on/off/unlock receiver, and prepares a partial wake lock and a repeating
 * alarm broadcast. On screen-off the client is stopped and given a single-shot option, the wake
 * lock is taken and the alarm is armed. On unlock the alarm and wake lock are dropped and
 * continuous updates restart. onDestroy stops the client, unregisters both receivers, cancels the
 * alarm and releases the wake lock.
 */
package com.brivaren.spark.ui.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.pojo.msg.LocationMsg;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements AMapLocationListener {
    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * Created in onCreate with a random tag. Because it is not reference-counted, one release
     * undoes any number of acquires from repeated screen-off events.
     */
    PowerManager.WakeLock wl = null;
    /**
     * The same action string builds the alarm PendingIntent and the filter for locationReceiver,
     * so the alarm broadcast reaches that receiver.
     */
    private static final String ACTION_REPEATING = "com.brivaren.action.repeating";
     AlarmManager am;
     PendingIntent pi;
     AMapLocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts continuous location updates immediately on creation.
        initLocationClient();
        registeRecervier();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,UUID.randomUUID().toString());
        // Non-counted mode means release drops the lock even after several acquire calls.
        wl.setReferenceCounted(false);

        Intent intent = new Intent();
        intent.setAction(ACTION_REPEATING);

        // Request code 0 with the same intent identifies one PendingIntent, so the
        // setInexactRepeating call in wake and the cancel calls refer to the same alarm.
        pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(ACTION_REPEATING);
        registerReceiver(locationReceiver,receiverFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommonLog.i(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // Both receivers were registered in onCreate, so each unregister matches a registration.
        unregisterReceiver(receiver);
        unregisterReceiver(locationReceiver);
        // Cancelling is harmless when the alarm was never armed, for example if the screen never
        // turned off.
        am.cancel(pi);
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    private void initLocationClient(){
        CommonLog.i(LocationService.class.getSimpleName(),"initLocationClient()");
        //初始化client
        mLocationClient = new AMapLocationClient(SparkApplication.getCtx());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        //声明定位回调监听器
        mLocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔时间，单位毫秒
        locationOption.setInterval(10 * 1000);
        //设置需要返回地址信息
        locationOption.setNeedAddress(true);
        //设置定位参数
        mLocationClient.setLocationOption(locationOption);
        mLocationClient.startLocation();
    }

    /**
     * 初始化定位参数
     *
     * @param once        是否为单次定位
     */
    private void initLocationOptions(boolean once) {
        // Only swaps the option; it stops a started client but never starts it, so the caller must
        // call startLocation to resume.
        if (null == mLocationClient) {
            return;
        }
        if (mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置为高精度定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔时间，单位毫秒
        option.setInterval(10 * 1000);
        //设置需要返回地址信息
        option.setNeedAddress(true);
        //设置是否单次定位
        option.setOnceLocation(once);
        mLocationClient.setLocationOption(option);
    }

    /**
     * 高德定位结果回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null result is logged and ignored.
        if (aMapLocation == null) {
            CommonLog.w(ALocationManager.class.getSimpleName(),"高德获取gps为空");
            return;
        }
        // Only error code 0 counts as a valid fix; every other code is logged and not published.
        if (aMapLocation.getErrorCode() == 0) {
            CommonLog.i(TAG,"获取到gps位置");
            postLocation(aMapLocation);
        }else {
            //错误码为errinfo的类型，请在错误码列表中查看和定位类型相对应的错误码原因。
            CommonLog.e(TAG, "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", ErrInfo:"
                        + aMapLocation.getErrorInfo());
        }
    }

    private  void postLocation(AMapLocation aMapLocation){
        // Publishes only when a subscriber such as LocationReportService is registered. With no
        // subscriber the fix is dropped rather than held for later.
        if (EventBus.getDefault().hasSubscriberForEvent(LocationMsg.class)) {
            EventBus.getDefault().post( new LocationMsg(aMapLocation));
        }
    }

    private void registeRecervier(){
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        receiverFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver,receiverFilter);
    }

    /**
     * Switches the client between continuous mode while the device is unlocked and single-shot
     * mode while the screen is off.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                CommonLog.i(TAG, "开屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                CommonLog.i(TAG, "锁屏");
                // After this branch the client stays stopped with the once option set; only the
                // unlock branch calls startLocation again.
                mLocationClient.stopLocation();
                initLocationOptions(true);
                wake();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                CommonLog.i(TAG, "解锁");
                // Undoes wake: cancels the repeating alarm and releases the wake lock, then
                // restarts continuous 10 s updates.
                am.cancel(pi);
                if (wl.isHeld()) {
                    wl.release();
                }
                mLocationClient.stopLocation();
                initLocationOptions(false);
                mLocationClient.startLocation();
            }
        }
    };

    /**
     * Only logs. The alarm broadcast that targets it is what wakes the device while the screen is
     * off.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonLog.w(TAG,"定时器唤醒");
        }
    };
    private void wake() {
        wl.acquire();
        // Elapsed-realtime wakeup alarm: first fire 10 s from now, then about every 10 s, with the
        // system free to batch the inexact timing.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+10*1000, 10*1000, pi);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
