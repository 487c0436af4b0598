/*
 * Hosts RescueFragment in a bare FragmentActivity, posts a location fix on the default EventBus,
 * and waits for the list to fill. It checks that there are exactly two rows ordered by distance,
 * then that tapping a row starts RescueMapActivity. The fix is an AMapLocation built from a plain
 * android Location through a non-public constructor.
 */
package com.brivaren.spark.ui.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.pojo.RescueInfo;
import com.brivaren.spark.pojo.msg.LocationMsg;
import com.brivaren.spark.ui.activity.RescueMapActivity;
import com.brivaren.spark.ui.adapter.RescueAdapter;
import com.brivaren.spark.ui.fragment.RescueFragment;
import com.brivaren.stub.server.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.List;

/** Rescue resources nearby: the POI search and the platform's organisations, one list, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class RescueTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.start();
        Session.login("13900000012");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void rescuePlacesNearestFirstAndATapOpensTheMap() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before the fix is posted, so the fragment exists to
        // receive it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RescueFragment()).commitNow();
        ListView list = host.findViewById(R.id.list_view);

        // A fix by the West Lake hills: the mountain rescue association is the nearer of the two.
        Location fix = new Location("gps");
        fix.setLatitude(30.2420);
        fix.setLongitude(120.1230);
        // The constructor taking a Location is reached by reflection and made accessible so that a
        // fix can be built from fixed coordinates.
        Constructor<AMapLocation> c = AMapLocation.class.getDeclaredConstructor(Location.class);
        c.setAccessible(true);
        EventBus.getDefault().post(new LocationMsg(c.newInstance(fix)));

        Waits.until(() -> list.getAdapter().getCount() > 0);
        List<RescueInfo> rows = ((RescueAdapter) list.getAdapter()).getDatas();
        // Exactly two rows, and the distance rises strictly from the first to the second.
        assertEquals(2, rows.size());
        assertEquals("杭州市西湖区山地救援协会", rows.get(0).getTitle());
        assertEquals("杭州市应急救援协会", rows.get(1).getTitle());
        assertTrue(rows.get(0).getDistance() < rows.get(1).getDistance());

        // performItemClick with position 1 taps the second, farther row; the tap opens the map
        // screen.
        list.performItemClick(list, 1, 1);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(RescueMapActivity.class.getName(), open.getComponent().getClassName());
    }
}
