package com.brivaren.common.base;

import android.app.Application;
import android.content.Context;

/**
 * The application base: keeps the app context for the shared utilities.
 */
public class BaseApp extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getCtx() {
        return sContext;
    }
}
