/*
 * An AMapView becomes an activity's content, one of its icons is clicked, and the id reaching the
 * listener is checked. Then an AMapPopupWindow opened over the same map has its radio buttons and
 * switch clicked, with the results read back from AMap.getMapType and PreferenceUtil.
 */
package com.brivaren.spark.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.amap.api.maps.AMap;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view's icons reach the screen's click listener, and the layers panel switches the map
 * type and the location mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapViewTest {

    @Test
    public void iconClicksReachListenerAndPanelSwitchesMapTypeAndMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AMapView mapView = new AMapView(activity);
        activity.setContentView(mapView);
        List<Integer> clicked = new ArrayList<>();
        // The listener records view ids, so a child icon's id arriving here shows the map view
        // passes its icons' clicks on to it.
        mapView.setOnClickListener(v -> clicked.add(v.getId()));
        mapView.findViewById(R.id.img_layers).performClick();
        assertEquals(R.id.img_layers, (int) clicked.get(0));

        AMap aMap = mapView.getMap();
        AMapPopupWindow popup = new AMapPopupWindow(activity, aMap);
        popup.show(mapView);
        View content = popup.getContentView();
        RadioButton normal = content.findViewById(R.id.rbtn_normal);
        RadioButton satellite = content.findViewById(R.id.rbtn_satellite);
        // Normal starts checked, and clicking either button unchecks the other.
        assertTrue(normal.isChecked());
        satellite.performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, aMap.getMapType());
        assertFalse(normal.isChecked());
        normal.performClick();
        assertEquals(AMap.MAP_TYPE_NORMAL, aMap.getMapType());
        assertFalse(satellite.isChecked());

        ((Switch) content.findViewById(R.id.switch_location_model)).setChecked(true);
        // Checking the switch stores 1 under "location_model", the high-accuracy value
        // ALocationManagerTest passes to setLocationModel; the 0 default is returned only if
        // nothing was stored.
        assertEquals(1, PreferenceUtil.getInt("location_model", 0));
    }
}
