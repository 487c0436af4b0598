/*
 * Drives the destination picker under Robolectric around a simulated network fix. It checks the
 * nearby list centred on that fix and a keyword search whose pick moves the map camera. It also
 * checks that the coordinates dialog refuses out-of-range, empty or non-numeric input, then
 * accepts a point and looks up its place. setUp runs before each test: it grants location
 * permissions, clears the location singleton, builds the activity, then feeds the fix and drains
 * the main looper. Each flow ends in confirm(), so the assertions read the extras a caller would
 * receive.
 */
package com.brivaren.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.map.AMapView;
import com.brivaren.spark.pojo.PoiSearchResult;
import com.brivaren.spark.ui.activity.team.TeamDistinationActivity;
import com.brivaren.spark.ui.dialog.CoordinatesInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picking a destination on the map: by keyword from the list, or by typed coordinates (refused out
 * of range); "确定" hands name, address and point back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamDistinationActivityTest {

    private TeamDistinationActivity activity;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Nulls the static "instance" field by reflection, so location state from an earlier test
        // in the same process does not carry over into this activity.
        Field instance = ALocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // setup() takes the activity through create, start and resume, so its location listener
        // exists before the fix below is simulated.
        activity = Robolectric.buildActivity(TeamDistinationActivity.class).setup().get();
        // The phone's fix by the West Lake; the screen centres there and lists what is near.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.2545);
        fix.setLongitude(120.1443);
        fix.setTime(1000);
        LocationManager manager = (LocationManager) SparkApplication.getCtx().getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager hands this fix to the registered listeners.
        shadowOf(manager).simulateLocation(fix);
        // Callbacks posted because of the fix only run once the main looper is drained.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper. The tests call this after each action
        // whose effect is posted rather than immediate.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.list_view);
    }

    private Intent confirm() {
        // Clicking the save menu item must finish the activity with RESULT_OK. The result intent
        // is then all that the caller gets back.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void keywordPickFromTheListIsReturned() {
        // Position 0 is the entry for the fix itself, with the placeholder name and an address
        // near the fix.
        PoiSearchResult centre = (PoiSearchResult) list().getAdapter().getItem(0);
        assertEquals("[位置]", centre.getName());
        assertTrue(centre.getAddress().endsWith("龙井路1号"));

        // The search bar is opened first. Setting the text starts the search, and its two hits
        // only appear after idle().
        activity.findViewById(R.id.rl_click_search).performClick();
        ((EditText) activity.findViewById(R.id.edt_search)).setText("医院");
        idle();
        assertEquals(2, list().getAdapter().getCount());
        // Picks position 1 with id 1. No row view is needed for the click listener.
        list().performItemClick(null, 1, 1);
        idle();
        AMapView map = activity.findViewById(R.id.amap_view);
        assertEquals(30.2925, map.getMap().getCameraPosition().target.latitude, 1e-6);

        Intent result = confirm();
        assertEquals("浙江省人民医院", result.getStringExtra(TeamDistinationActivity.KYE_RESUTL_NAME));
        assertEquals("上塘路158号", result.getStringExtra(TeamDistinationActivity.KYE_RESUTL_ADDRESS));
        // The picked place's own point comes back, so a tight 1e-9 tolerance holds.
        assertEquals(30.2925, result.getDoubleExtra(TeamDistinationActivity.KYE_RESUTL_LATITUDE, 0), 1e-9);
        assertEquals(120.1653, result.getDoubleExtra(TeamDistinationActivity.KYE_RESUTL_LONGITUDE, 0), 1e-9);
    }

    @Test
    public void typedCoordinatesAreCheckedAndTheirPlaceReturned() {
        // The second tab holds the coordinates form. btn_modify opens the dialog, which is fetched
        // as the latest dialog shown.
        activity.findViewById(R.id.rb_tab2).performClick();
        activity.findViewById(R.id.btn_modify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText lng = dialog.findViewById(R.id.edt_longitude);
        EditText lat = dialog.findViewById(R.id.edt_latitude);
        // The cases are a longitude above 180, a latitude below -90, an empty longitude and a
        // non-numeric longitude. Each must give the same toast and leave the dialog open.
        // Resetting the toasts first keeps an earlier toast from passing the check.
        for (String[] wrong : new String[][]{{"180.5", "30"}, {"120", "-90.01"}, {"", "30"}, {"东经120", "30"}}) {
            ShadowToast.reset();
            lng.setText(wrong[0]);
            lat.setText(wrong[1]);
            dialog.findViewById(R.id.btn_confirm).performClick();
            idle();
            assertEquals("请输入合适的经纬度", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }

        lng.setText("120.1653");
        lat.setText("30.2925");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The coordinates are shown longitude first, then latitude, joined by ", ".
        assertEquals("120.1653, 30.2925", ((TextView) activity.findViewById(R.id.tv_coordinates)).getText().toString());
        // The typed point is looked up, so it gets the nearest place's address.
        idle();
        TextView address = activity.findViewById(R.id.ll_container2).findViewById(R.id.tv_address);
        assertEquals("浙江省杭州市拱墅区上塘路158号", address.getText().toString());

        Intent result = confirm();
        // On this path the name extra carries the looked-up address. The point is compared within
        // 1e-4 only.
        assertEquals("浙江省杭州市拱墅区上塘路158号", result.getStringExtra(TeamDistinationActivity.KYE_RESUTL_NAME));
        assertEquals(30.2925, result.getDoubleExtra(TeamDistinationActivity.KYE_RESUTL_LATITUDE, 0), 1e-4);
        assertEquals(120.1653, result.getDoubleExtra(TeamDistinationActivity.KYE_RESUTL_LONGITUDE, 0), 1e-4);
    }

    @Test
    public void coordinateBoundsAreAccepted() {
        List<String> got = new ArrayList<>();
        CoordinatesInputDialog dialog = new CoordinatesInputDialog(activity);
        dialog.setOnInputCallback((longitude, latitude) -> got.add(longitude + "," + latitude));
        dialog.setDefaultValue("-180", "90");
        dialog.show();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Collections.singletonList("-180,90"), got);
        assertFalse(dialog.isShowing());
    }
}
