/*
 * Checks and requests Android runtime permissions through a builder: with picks the context,
 * permission collects names, and request either answers at once from the current grant state or
 * registers a one-off launcher on the activity's result registry and answers when the system
 * dialog returns. Both paths end in deliver, which splits the permissions into granted and denied
 * lists for the callback. A dialog can only be shown when a ComponentActivity sits somewhere in
 * the context's wrapper chain.
 */
package com.brivaren.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permissions: checks with ContextCompat, asks through the activity's result registry.
 */
public final class XXPermissions {
    /**
     * Makes each registry key unique, so two requests in flight never share a launcher.
     */
    private static final AtomicInteger sRequestKey = new AtomicInteger();
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /**
     * Uses the fragment's host activity; requireActivity throws if the fragment is not attached.
     */
    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    /**
     * Appends in call order; duplicates are kept and asked for again.
     */
    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Stops at the first permission not granted; with no permissions it returns true.
     */
    public static boolean isGrantedPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's page in the system settings, where denied permissions can be granted.
     */
    public static void startPermissionActivity(Context context, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks for the permissions not yet granted; the callback may be null.
     */
    @SuppressWarnings("unchecked")
    public void request(OnPermissionCallback callback) {
        String[] permissions = mPermissions.toArray(new String[0]);
        ComponentActivity activity = findActivity(mContext);
        // With no activity to show the dialog, or nothing left to ask, the result comes from the
        // current grant state and no dialog appears; an empty permission list lands here and calls
        // neither callback method.
        if (activity == null || isGrantedPermission(mContext, permissions)) {
            Map<String, Boolean> result = new HashMap<>();
            for (String permission : permissions) {
                result.put(permission, isGrantedPermission(mContext, permission));
            }
            deliver(null, permissions, result, callback);
            return;
        }
        // One-element holder, because the result lambda must reach the launcher that register is
        // still returning.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permission#" + sRequestKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // Each launcher serves one request; unregistering frees its key in the
                    // registry.
                    launcher[0].unregister();
                    deliver(activity, permissions, result, callback);
                });
        launcher[0].launch(permissions);
    }

    private static void deliver(Activity asked, String[] permissions, Map<String, Boolean> result,
                                OnPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // never can only become true after a dialog was shown; on the immediate path asked is null
        // and never stays false.
        boolean never = asked != null;
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(result.get(permission))) {
                granted.add(permission);
            } else {
                denied.add(permission);
                // asked, denied and no rationale to show: the system won't ask again
                never = never && !ActivityCompat.shouldShowRequestPermissionRationale(asked, permission);
            }
        }
        // Example: asking for CAMERA and RECORD_AUDIO with only CAMERA granted gives
        // onGranted([CAMERA], false) and then onDenied([RECORD_AUDIO], never).
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    /**
     * Unwraps ContextWrapper layers until it meets a ComponentActivity; a chain without one, such
     * as the application context's, gives null.
     */
    private static ComponentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof ComponentActivity) {
                return (ComponentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
