// Stand-in for the AMap SDK, written from the app's callers.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands on to Android's LocationManager: GPS for Device_Sensors, network for Battery_Saving, both for
 * Hight_Accuracy. Fixes reach the listener on the main looper as GCJ-02 AMapLocations, no closer than
 * the option's interval by their elapsed-realtime stamps (as Android spaces them); in once-mode the
 * first fix stops the client.
 */
public class AMapLocationClient {
    private final LocationManager manager;
    private final LocationListener fixListener = this::onFix;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation last;
    private boolean started;
    private long lastTime = -1;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option.clone();
        if (started) {
            stopLocation();
            startLocation();
        }
    }

    public void startLocation() {
        if (started) return;
        lastTime = -1;
        // Fixes come only from Android's own GPS and network providers and are then shifted to
        // GCJ-02 locally, whereas the AMap client locates through its own positioning service.
        List<String> providers = new ArrayList<>();
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.retainAll(manager.getAllProviders());
        if (providers.isEmpty()) {
            report(new AMapLocation(13, "没有可用的定位源"));
            return;
        }
        try {
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, option.interval, 0f, fixListener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            manager.removeUpdates(fixListener);
            report(new AMapLocation(12, "缺少定位权限"));
        }
    }

    public void stopLocation() {
        if (started) manager.removeUpdates(fixListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** The last fix reported, else the newest one Android holds. */
    public AMapLocation getLastKnownLocation() {
        if (last != null) return last;
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
            } catch (SecurityException ignored) {
            }
        }
        return best == null ? null : new AMapLocation(best);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void onFix(Location fix) {
        long time = fix.getElapsedRealtimeNanos() / 1_000_000L;
        if (!started || (lastTime >= 0 && time - lastTime < option.interval)) return;
        lastTime = time;
        last = new AMapLocation(fix);
        if (option.onceLocation) stopLocation();
        report(last);
    }

    private void report(AMapLocation location) {
        if (listener != null) listener.onLocationChanged(location);
    }
}
