/*
 * Reads and writes typed values in one private SharedPreferences file, reached through the
 * application context.
 */
package com.brivaren.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivaren.common.base.BaseApp;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferenceUtil {

    private static final String NAME = "spark_preference";

    private static SharedPreferences sp() {
        // Fetched on every call from BaseApp's context, so it works only after BaseApp.onCreate
        // has run.
        return BaseApp.getCtx().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply makes the value visible to reads at once and writes it to disk in the background;
        // the other setters work the same way.
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
