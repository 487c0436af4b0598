/*
 * Application start-up and app-wide state: onCreate applies server overrides, opens the database,
 * starts the radio handler and tracks live activities, while static members hold the user, the
 * server clock offset and the device version. The user is cached in memory and kept as JSON in
 * preferences, so it survives a restart. reLogin and killAllProcess use this state to reset or end
 * the app.
 */
package com.brivaren.spark;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.brivaren.common.base.BaseApp;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.db.DbManager;
import com.brivaren.spark.config.Keys;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.ui.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class SparkApplication extends BaseApp {

    /**
     * The server setting: system properties that point the app at another server than the
     * built-in HttpConstants defaults (the start command and the tests set them).
     */
    public static final String PROP_SERVER_ADDRESS = "spark.server.address";
    public static final String PROP_SERVER_PORT = "spark.server.port";

    private static UserInfo sUserInfo;
    /**
     * Server clock minus device clock, in ms.
     */
    private static long sSystemTimeFix;
    /**
     * Empty until setDeviceVesion is called.
     */
    private static String sDeviceVesion = "";

    /**
     * Activities created and not yet destroyed, filled by the lifecycle callbacks registered in
     * onCreate.
     */
    private static final List<Activity> sActivities = new ArrayList<>();

    public static Context getCtx() {
        return BaseApp.getCtx();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first in onCreate, so later network code sees the chosen server; an unset property
        // keeps the built-in value.
        HttpConstants.DEFAULT_ADDRESS = System.getProperty(PROP_SERVER_ADDRESS, HttpConstants.DEFAULT_ADDRESS);
        HttpConstants.DEFAULT_PORT = System.getProperty(PROP_SERVER_PORT, HttpConstants.DEFAULT_PORT);
        sUserInfo = null;
        sActivities.clear();
        // The database opens before McuHandle starts, as DbManager requires for anything that uses
        // it; a second init returns early.
        DbManager.getInstance().init(this);
        // listens to the radio from the start, so no frame is lost
        McuHandle.getInstance();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static UserInfo getUserInfo() {
        // Loaded lazily from preferences; an empty stored string means no user, the field stays
        // null, and later calls read preferences again.
        if (sUserInfo == null) {
            String json = PreferenceUtil.getString(Keys.K_USER_INFO, "");
            if (!json.isEmpty()) {
                sUserInfo = GsonUtil.json2Obj(json, UserInfo.class);
            }
        }
        return sUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
        // Clearing stores an empty string, which getUserInfo reads as no user.
        PreferenceUtil.putString(Keys.K_USER_INFO, userInfo == null ? "" : GsonUtil.obj2Json(userInfo));
    }

    public static long getSystemTimeFix() {
        return sSystemTimeFix;
    }

    /**
     * Example: a server time of 1,000,500 ms while the device reads 1,000,000 ms gives 500; device
     * time plus this value estimates server time.
     */
    public static void setSystemTimeFix(long systemTimeFix) {
        sSystemTimeFix = systemTimeFix;
    }

    public static String getDeviceVesion() {
        return sDeviceVesion;
    }

    public static void setDeviceVesion(String deviceVesion) {
        sDeviceVesion = deviceVesion;
    }

    /**
     * Closes every screen and ends the app's process.
     */
    public static void killAllProcess() {
        // Iterates over a copy, since onActivityDestroyed removes entries from sActivities.
        for (Activity activity : new ArrayList<>(sActivities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * The token is no longer valid: forget it and the user, and open the login screen alone.
     */
    public static void reLogin() {
        OkHttpManager.get().setToken("");
        setUserInfo(null);
        // Posted to the main looper, so reLogin can be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(getCtx(), LoginActivity.class);
            // NEW_TASK is needed to start from the application context; CLEAR_TASK drops the
            // existing screens, so login is the only one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getCtx().startActivity(intent);
        });
    }
}
