/*
 * Builds a RescueInfo for one resource and opens RescueMapActivity through its toActivity helper
 * from a plain host activity. The screen is then checked against that resource: one marker at its
 * latitude, the distance and phone texts, the camera returning to it after a drag, and an
 * ACTION_DIAL intent for its number.
 */
package com.brivaren.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.brivaren.spark.R;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.RescueInfo;
import com.brivaren.spark.ui.activity.RescueMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A rescue resource on the map: its marker, its distance from the user, re-centring on it after
 * panning away, and dialling its number.
 */
@RunWith(RobolectricTestRunner.class)
public class RescueMapActivityTest {

    @Test
    public void resourceIsMarkedMeasuredRecentredAndDialled() {
        RescueInfo info = new RescueInfo();
        info.setTitle("浙江省人民医院");
        info.setContactNumber("120");
        info.setLatitude(30.2925);
        info.setLongitude(120.1653);
        // As the rescue list measures it from the user's point.
        info.setDistance(AMapUtils.calculateLineDistance(new DPoint(30.2790, 120.1653), new DPoint(30.2925, 120.1653)));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RescueMapActivity.toActivity(list, info);
        // Built from the intent that toActivity started, so the screen receives the resource the
        // way the app passes it.
        RescueMapActivity activity = Robolectric.buildActivity(RescueMapActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        MapView mapView = activity.findViewById(R.id.mapView);
        AMap map = mapView.getMap();
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(30.2925, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        // The two points differ only in latitude, by 0.0135°, and at about 111.2 km per degree
        // that is roughly 1.50 km, which the label shows as 1.5KM.
        assertEquals("距你1.5KM", ((TextView) activity.findViewById(R.id.tvDistance)).getText().toString());
        assertEquals("联系电话:120", ((TextView) activity.findViewById(R.id.tvMobile)).getText().toString());

        // Drag the map away, then the location button brings the resource back to the centre.
        mapView.layout(0, 0, 400, 400);
        // All event times count from 0. The drag starts at the centre of the 400×400 layout and
        // moves the touch 150 px left and 140 px up.
        long t = 0;
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 60, 0));
        // Runs the pan queued on the main looper before the camera is read.
        shadowOf(Looper.getMainLooper()).idle();
        LatLng moved = map.getCameraPosition().target;
        // The camera must have moved more than 1e-4° in latitude away from the resource, or the
        // recentring check below would prove nothing.
        assertEquals(true, Math.abs(moved.latitude - 30.2925) > 1e-4);
        // The location button must put the camera target back on the resource's exact latitude and
        // longitude.
        activity.findViewById(R.id.tvLocation).performClick();
        assertEquals(30.2925, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(120.1653, map.getCameraPosition().target.longitude, 1e-9);

        activity.findViewById(R.id.tvMobile).performClick();
        // Tapping the phone text starts a dial intent with a tel: URI of the number, not a call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:120", dial.getData().toString());
    }
}
