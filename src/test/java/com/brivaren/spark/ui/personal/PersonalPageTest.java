/*
 * Hosts PersonalFragment in a bare FragmentActivity and checks its labels against the logged-in
 * profile and the server, then checks that each row's click starts the expected activity. The
 * server is started inside the test rather than in a @Before method, so tearDown relies on the
 * test having assigned it.
 */
package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.Waits;
import com.brivaren.spark.ui.activity.SettingActivity;
import com.brivaren.spark.ui.activity.personal.PartnerActivity;
import com.brivaren.spark.ui.fragment.PersonalFragment;
import com.brivaren.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The personal page: the profile, the customer service number from the server, and its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest {

    private StubServer server;

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void profileNumberAndRows() throws Exception {
        server = StubSession.start(new File("stubs/server/data.json"));
        // Tags are stored comma-separated, and the page shows them joined with the ideographic
        // comma.
        StubSession.login("13900000030").setTags("登山,露营");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist for the checks that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonalFragment()).commitNow();

        assertEquals(SparkApplication.getUserInfo().getName(), ((TextView) host.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("登山、露营", ((TextView) host.findViewById(R.id.tv_user_tag)).getText().toString());
        // No radio is connected in this test, so the device status shows its not-connected text.
        assertEquals("未连接", ((TextView) host.findViewById(R.id.tv_device_status)).getText().toString());
        TextView number = host.findViewById(R.id.tv_customer_number);
        // The customer number comes from a server call, so poll for it instead of reading it once.
        Waits.until(() -> "400-800-1234".equals(number.getText().toString()));

        host.findViewById(R.id.tv_about).performClick();
        // The About row passes the number loaded above under the "custom_number" extra, the key
        // AboutActivity is tested with in PersonalScreensTest.
        assertEquals("400-800-1234", shadowOf(host).getNextStartedActivity().getStringExtra("custom_number"));
        host.findViewById(R.id.tv_my_partner).performClick();
        // getNextStartedActivity removes each intent it returns, so every check sees only the
        // activity started by the click just before it.
        assertEquals(PartnerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.tv_offline_map).performClick();
        assertEquals(OfflineMapActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.img_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
