/*
 * Shows a toast with the application context on the main thread, whichever thread calls it.
 */
package com.brivaren.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivaren.common.base.BaseApp;

/**
 * Toasts from any thread.
 */
public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg, int duration) {
        // On the main thread the toast shows at once; any other thread posts the same call to the
        // main looper's handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApp.getCtx(), msg, duration).show();
        } else {
            handler.post(() -> Toast.makeText(BaseApp.getCtx(), msg, duration).show());
        }
    }
}
