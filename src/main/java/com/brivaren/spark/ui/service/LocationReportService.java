/*
 * Android service that turns location events from the default EventBus into throttled HTTP
 * location reports. startService passes the team and device ids as intent extras, and
 * onStartCommand stores them in fields. Each LocationMsg then goes through onRecvMsg to
 * reportLocation. reportLocation checks the logged-in user, both ids and the report interval, then
 * posts a ReportLocationRequest stamped with the current UTC time. onCreate registers with
 * EventBus and onDestroy unregisters, so events only arrive between the two.
 */
package com.brivaren.spark.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.StringUtils;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.ReportLocationRequest;
import com.brivaren.spark.manage.SocketModule;
import com.brivaren.spark.pojo.msg.LocationMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//定位上报服务
public class LocationReportService extends Service {
    private SocketModule socketManager;
    /**
     * Public and not final, so other code can change the throttle at runtime. reportLocation reads
     * it on every call: with 2000, a fix arriving 1500 ms after the last report is dropped.
     */
    public  static  int REPORT_LOCATION_FREQUENCY = 2000;//上报间隔，单位毫秒
    public static final String KEY_TEAM_ID = "team_id";
    public static final String KEY_DEVICE_ID = "device_id";
    private String teamId;
    private String deviceId;
    /**
     * The pattern writes a literal 'T' and a literal space plus 'Z' after the milliseconds. The
     * 'Z' is only accurate because onCreate switches this formatter to UTC.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'");

    //记录上次上报位置的时间，根据当前时间和上一次时间戳决定是否上报
    private long lastReportTime;
    /**
     * @param context     上下文
     * @param teamId      团队ID
     * @param deviceId    手台设备ID
     */
    public static void startService(Context context, String teamId, String deviceId) {
        // Calling this again on a running service delivers a new intent to onStartCommand, which
        // replaces both ids.
        Intent intent = new Intent(context, LocationReportService.class);
        intent.putExtra(KEY_TEAM_ID, teamId);
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        context.startService(intent);
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, LocationReportService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any report is formatted, otherwise upload times would be device-local
        // time while still labelled Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Without this registration onRecvMsg never receives LocationMsg events.
        EventBus.getDefault().register(this);
     }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The ids are replaced only when both extras are present. A null intent or a missing extra
        // keeps the previous values, which are null on first start and then suppress all reports.
        if (intent != null && intent.hasExtra(KEY_TEAM_ID) && intent.hasExtra(KEY_DEVICE_ID)) {
            teamId = intent.getStringExtra(KEY_TEAM_ID);
            deviceId = intent.getStringExtra(KEY_DEVICE_ID);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (socketManager != null) {
            socketManager.stop();
        }
    }

    @Subscribe
    public void onRecvMsg(LocationMsg msg) {
        // Filters early, before the location is read; reportLocation repeats this check.
        if (StringUtils.isEmpty(teamId)) {
            //未指定团队Id时，不上报
            return;
        }
        reportLocation(msg.getLocation());
    }

    /**
     * 上报当前位置
     */
    private void reportLocation(AMapLocation location) {
        // If any precondition fails, the method returns before lastReportTime is updated, so the
        // next fix can report at once after the missing value appears.
        if (SparkApplication.getUserInfo() == null) {
            return;
        }
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        if(StringUtils.isEmpty(teamId)){
            return;
        }

        //判断距上次上报是否已超过上报间隔
        long now = System.currentTimeMillis();
        // lastReportTime starts at 0, so the first report always passes. Example: last=9000 and
        // now=10000 gives a difference of 1000, which is below 2000, so the fix is skipped; at
        // now=11000 it is sent.
        if ((now - lastReportTime) < REPORT_LOCATION_FREQUENCY) {
            return;
        }
        // Set before the post is made, so a failed request still counts toward the interval.
        lastReportTime = now;

        String userId = SparkApplication.getUserInfo().getId();
        ReportLocationRequest.ParametersBean parm = new ReportLocationRequest.ParametersBean();
        parm.setDeviceId(deviceId);
        parm.setLatitude(location.getLatitude());
        parm.setLongitude(location.getLongitude());
        parm.setAltitude(location.getAltitude());
        parm.setTeamId(teamId);
        // The timestamp is the time of sending, not the fix time carried by the location.
        parm.setUpLoadTime(format.format(new Date()));
        parm.setUserd(userId);
        ReportLocationRequest reportLocationRequest = new ReportLocationRequest();
        reportLocationRequest.setParameters(parm);

        // The result is not checked here, and nothing is retried.
        OkHttpManager.get().post("api/trail/uploadpostion", reportLocationRequest, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
