/*
 * These tests check the live task's rules against synthetic fixes placed along one meridian at
 * longitude 120, so the distance between any two of them is known in advance. LocationFilter is
 * timed with ShadowSystemClock. TrackSummaryInfo adds up fixes fed in order. TaskData chooses a
 * check-in point from its list. TrackManager syncs against a MockWebServer with two queued
 * envelopes. Each test builds its own objects, so nothing is carried over from one to the next.
 */
package com.brivaren.spark.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.pojo.SyncDataInfo;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.bean.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The rules the live task rests on: which fixes the location filter lets through, how a track's
 * distance and climb add up, which task point a position checks in at, and that a failed track
 * sync leaves the next one free.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that the filter's System.currentTimeMillis follows the shadow clock.
@Config(instrumentedPackages = "com.brivaren.spark.manage")
public class TaskRulesTest {

    /**
     * 111195 is the length in metres of one degree of latitude on a sphere of radius 6371 km, so
     * fix(30, 10) lies 30 m north of fix(0, 10).
     */
    private static LocationBean fix(double northMetres, float accuracy) {
        LocationBean bean = new LocationBean(30 + northMetres / 111195.0, 120, 0);
        bean.setAccuracy(accuracy);
        return bean;
    }

    @Test
    public void locationFilterDropsInaccurateStillAndTooFastFixesUntil20Seconds() {
        LocationFilter filter = new LocationFilter();
        LocationBean first = fix(0, 10);
        // The first fix passes and becomes the reference for distance and time.
        assertSame(first, filter.filter(first));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Two seconds after the first fix: 80 m accuracy is over the 50 m limit, 3 m is under the
        // 5 m minimum, 200 m in 2 s is 100 m/s, while 30 m in 2 s is 15 m/s and passes.
        assertNull("accuracy over 50 m", filter.filter(fix(40, 80)));
        assertNull("moved under 5 m", filter.filter(fix(3, 10)));
        assertNull("faster than 50 m/s", filter.filter(fix(200, 10)));
        LocationBean walked = fix(30, 10);
        assertSame(walked, filter.filter(walked));
        // getValidLocation returns the last accepted fix.
        assertSame(walked, filter.getValidLocation());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        // This fix would fail both accuracy and speed, at about 4970 m in 21 s or roughly 237 m/s,
        // and passes only because more than 20 s have gone by.
        LocationBean late = fix(5000, 500);
        assertSame("after 20 s any fix goes", late, filter.filter(late));
    }

    @Test
    public void trackSummaryCountsRunningSlicesAndClimbsOnly() {
        TrackSummaryInfo summary = new TrackSummaryInfo();
        // Fixes count only while the status is running and not paused.
        summary.setRecordStatus(TrackSummaryInfo.STATUS_RUNNING);
        summary.setPause(false);
        // The altitudes climb 20, drop 10 and climb 20, giving 40 of climb with the drop ignored.
        // The fixes are 100 m apart, giving 300 m, and the speed i peaks at 3.
        float[] altitudes = {100, 120, 110, 130};
        for (int i = 0; i < altitudes.length; i++) {
            LocationBean bean = fix(100 * i, 5);
            bean.setAltitude(altitudes[i]);
            bean.setSpeed(i);
            summary.updateLocation(bean);
        }
        assertEquals(300, summary.getDistance(), 2);
        assertEquals(40, summary.getSumAltitude(), 0.01);
        assertEquals(3, summary.getMaxSpeed(), 0.01);

        // A paused stretch moves the start of the next slice but adds nothing.
        summary.setPause(true);
        // The paused fix adds nothing but becomes the start of the next slice, so the fix at 1050
        // adds 50 m rather than 750 m.
        summary.updateLocation(fix(1000, 5));
        summary.setPause(false);
        summary.updateLocation(fix(1050, 5));
        assertEquals(350, summary.getDistance(), 2);
    }

    @Test
    public void checkInGoesToTheNearestUnreachedPointWithin50Metres() {
        // target is type 0 at 2000 m, near is type 1 at 40 m, and reached is type 1 at 10 m but
        // already reached.
        TaskData data = new TaskData();
        TaskPointInfo target = point("t", 0, 2000);
        TaskPointInfo near = point("a", 1, 40);
        TaskPointInfo reached = point("b", 1, 10);
        reached.setReach(true);
        data.taskPointList.add(target);
        data.taskPointList.add(near);
        data.taskPointList.add(reached);

        LatLng here = fix(0, 5).latLng();
        TaskPointInfo next = data.getNearlyUnfinishedTaskPoint(here);
        // near wins although reached is closer, because reached points are skipped; validDistance
        // is the 50 m radius.
        assertSame(near, next);
        assertEquals(50, data.validDistance, 0);
        near.setReach(true);
        // Once near is reached, the type 0 point is returned even at 2000 m away.
        assertSame(target, data.getNearlyUnfinishedTaskPoint(here));
        target.setReach(true);
        assertNull(data.getNearlyUnfinishedTaskPoint(here));
        // getTargetTaskPoint still returns the target after it is reached.
        assertNotNull(data.getTargetTaskPoint());
    }

    /** A track sync that fails on the server's answer leaves the next sync free to run. */
    @Test
    public void failedTrackSyncDoesNotBlockTheNext() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        HttpConstants.DEFAULT_ADDRESS = server.getHostName();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        // The first envelope succeeds over HTTP but its result is a string where a page object is
        // expected, so parsing fails; the second is an empty page.
        server.enqueue(new MockResponse().setBody("{\"isSucceed\":true,\"statusCode\":200,\"result\":\"not a page\"}"));
        server.enqueue(new MockResponse().setBody("{\"isSucceed\":true,\"statusCode\":200,\"result\":{\"totalCount\":0,\"items\":[]}}"));
        TrackManager tracks = new TrackManager();
        AtomicReference<Object> first = new AtomicReference<>();
        // As in the HTTP layer tests, value and error land in one reference.
        tracks.syncDataOb("failed-sync", System.currentTimeMillis(), new ArrayList<>()).subscribe(first::set, first::set);
        Waits.until(() -> first.get() != null);
        assertTrue(first.get() instanceof Throwable);

        AtomicReference<Object> second = new AtomicReference<>();
        // The same first argument is used again, so this call shows the failure left nothing
        // behind that stops a second sync; the empty page gives a down count of 0.
        tracks.syncDataOb("failed-sync", System.currentTimeMillis(), new ArrayList<>()).subscribe(second::set, second::set);
        Waits.until(() -> second.get() != null);
        assertEquals(0, ((SyncDataInfo) second.get()).getDownCount());
        server.shutdown();
    }

    private static TaskPointInfo point(String id, int type, double northMetres) {
        TaskPointInfo p = new TaskPointInfo();
        p.setId(id);
        p.setType(type);
        // Uses the same metres-to-degrees conversion as fix, so point distances match the fixes.
        p.setLatitude(30 + northMetres / 111195.0);
        p.setLongitude(120);
        return p;
    }
}
