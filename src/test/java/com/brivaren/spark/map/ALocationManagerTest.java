/*
 * setUp grants fine location permission, resets ALocationManager's static instance by reflection
 * and registers a Receiver on the default EventBus. feedGps pushes a fix through
 * ShadowLocationManager and idles the main looper so callbacks and posted messages are delivered
 * before the next assertion. The tests count the LocationMsgs received after sequences of start
 * and stop calls: two starts need two stops before posting stops, and a start after that posts
 * again.
 */
package com.brivaren.spark.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.pojo.msg.LocationMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Phone fixes fed through Android's LocationManager reach the app as GCJ-02 LocationMsgs while
 * anyone holds the shared location client started.
 */
@RunWith(RobolectricTestRunner.class)
public class ALocationManagerTest {

    public static class Receiver {
        final List<LocationMsg> msgs = new ArrayList<>();

        @Subscribe
        public void onLocation(LocationMsg msg) {
            msgs.add(msg);
        }
    }

    private final Receiver receiver = new Receiver();

    @Before
    public void setUp() throws Exception {
        // Granting the permission lets the location client's requests through on Robolectric's
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The singleton outlives Robolectric's per-test application.
        Field instance = ALocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance makes the next get() build a fresh manager on this test's
        // application.
        instance.set(null, null);
        EventBus.getDefault().register(receiver);
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so a receiver left registered would collect
        // another test's messages.
        EventBus.getDefault().unregister(receiver);
    }

    private void feedGps(double lat, double lng, long seconds) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Each call passes a larger seconds value, so successive fixes carry increasing
        // timestamps.
        fix.setTime(seconds * 1000);
        fix.setElapsedRealtimeNanos(seconds * 1_000_000_000L);
        LocationManager manager = (LocationManager) SparkApplication.getCtx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsFixIsPostedAsGcjUntilTheLastUserStops() {
        ALocationManager manager = ALocationManager.get();
        // High accuracy (the map panel's switch) takes GPS fixes.
        manager.setLocationModel(1);
        manager.start();
        // Two starts, standing for two users of the shared client.
        manager.start();

        // The WGS-84 point of GCJ2WGSTest's AMap point.
        feedGps(39.90445824169115, 116.21444326466906, 10);
        assertEquals(1, receiver.msgs.size());
        Location location = receiver.msgs.get(0).getLocation();
        // The tolerance of 2e-5 degrees is about 2 m of latitude.
        assertEquals(39.90569596220289, location.getLatitude(), 2e-5);
        assertEquals(116.22051284252636, location.getLongitude(), 2e-5);
        assertEquals(location, manager.getCurrentLocation());

        manager.stop();
        // One stop after two starts leaves it running, and the next fix is still posted.
        assertTrue(manager.isStartLocation());
        feedGps(39.905, 116.215, 20);
        assertEquals(2, receiver.msgs.size());

        manager.stop();
        manager.stop();
        // The third stop leaves it stopped; a start afterwards works again below.
        assertFalse(manager.isStartLocation());
        feedGps(39.906, 116.216, 30);
        assertEquals(2, receiver.msgs.size());
        // A later user starts it again.
        manager.start();
        feedGps(39.907, 116.217, 40);
        assertEquals(3, receiver.msgs.size());
    }

    @Test
    public void oneShotRequestLeavesContinuousLocationRunning() {
        ALocationManager manager = ALocationManager.get();
        manager.setLocationModel(1);
        manager.start();
        // startOnceLocation while continuous updates are running; both later fixes being posted
        // shows the one-shot request did not end them.
        manager.startOnceLocation();

        feedGps(39.905, 116.215, 10);
        feedGps(39.906, 116.216, 20);
        assertEquals(2, receiver.msgs.size());
    }
}
