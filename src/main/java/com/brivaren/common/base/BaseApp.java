package com.brivaren.common.base;

import android.app.Application;
import android.content.Context;

/**
 * The application base of the shared modules: it hands them the application context.
 */
public class BaseApp extends Application {

    private static Context sCtx;

    public static Context getCtx() {
        return sCtx;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sCtx = getApplicationContext();
    }
}
