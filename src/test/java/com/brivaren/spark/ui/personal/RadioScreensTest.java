/*
 * Covers the radio screens with Robolectric: a StandInRadio thread answers on the shadowed
 * Bluetooth link while a StubServer answers the HTTP calls. setUp resets the link and clears
 * sticky EventBus events so a previous test's connection or posted state cannot reach the next
 * one. tearDown destroys any built screen, disconnects the BluetoothCommHelper singleton,
 * interrupts the radio thread and then stops the server. Helpers build named shadow devices, start
 * a radio that answers the bind with a chosen status, and lay out a RecyclerView so its rows exist
 * to be clicked.
 */
package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.helper.StandInRadio;
import com.brivaren.helper.blt.BlueSocketListener.BlueSocketStatus;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.AdhocMemberInfo;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.VersionInfo;
import com.brivaren.spark.ui.activity.BluetoothActivity;
import com.brivaren.spark.ui.activity.personal.AboutActivity;
import com.brivaren.spark.ui.activity.personal.DeviceInfoActivity;
import com.brivaren.spark.ui.activity.personal.DeviceUpdateActivity;
import com.brivaren.spark.ui.activity.task.AdhocMemberPickActivity;
import com.brivaren.spark.ui.activity.test.TestActivity;
import com.brivaren.spark.update.UpgradeManager;
import com.brivaren.stub.server.StubServer;
import com.brivaren.utils.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The radio screens with the stand-in radio on the shadowed SPP socket and the stand-in server:
 * pairing (and a refused one), the bound radios and unbinding, a firmware upgrade, a capture
 * replay.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioScreensTest {

    private static final String MAC = "00:11:22:33:44:55";
    private StubServer server;
    private StandInRadio radio;
    /**
     * Each test that builds a screen stores it here so tearDown can destroy it even when an
     * assertion fails midway.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        // This runs first, before anything in the test can open the link.
        StandInRadio.freshLink();
        // The default bus keeps sticky events across tests in the same process, so clear them.
        EventBus.getDefault().removeAllStickyEvents();
        server = StubSession.start(new File("stubs/server/data.json"));
        StubSession.login("13900000090");
    }

    @After
    public void tearDown() {
        // screen and radio stay null in tests that do not use them.
        if (screen != null) {
            screen.destroy();
        }
        BluetoothCommHelper.get().classicDisconnect();
        if (radio != null) {
            radio.interrupt();
        }
        server.shutdown();
    }

    private BluetoothDevice device(String mac, String name) {
        // ShadowBluetoothDevice.newInstance creates a device without a real adapter, and its name
        // is what the scan rows display.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** A radio that answers the bind with this pairing status. */
    private BluetoothDevice radio(int status) throws Exception {
        // pairInfo builds the reply the radio sends to the bind. In the tests below, status 3 ends
        // in a successful pairing and status 4 in a refused one.
        byte[] pair = StandInRadio.pairInfo(status, "HKT 01", "V1.0.0");
        BluetoothDevice device = device(MAC, "HKT-0001");
        // The device is marked bonded and createBond reports success, so the screen never waits on
        // a system pairing step.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setCreatedBond(true);
        radio = new StandInRadio(device, pair);
        // The radio runs on its own thread. The field keeps it for tearDown and for reading what
        // it received.
        radio.start();
        return device;
    }

    /**
     * The forced 1080x1920 pass creates the child views. getChildAt counts visible children, which
     * match adapter positions only while the list sits at its top.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** Scans (a phone and the radio answer) and taps the one row listed. */
    private BluetoothActivity pairThroughScreen(BluetoothDevice radioDevice) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Turn on the adapter, set a connected A2DP profile and grant location before the screen
        // starts, since it is built right after.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This launch sets the "back" extra, unlike the first-run launch from the tag screen in
        // PersonalScreensTest.
        screen = Robolectric.buildActivity(BluetoothActivity.class, new Intent().putExtra("back", true)).setup();
        BluetoothActivity activity = (BluetoothActivity) screen.get();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS); // past the LE pass
        for (BluetoothDevice d : new BluetoothDevice[]{device("66:55:44:33:22:11", "Phone"), radioDevice}) {
            // Two devices are reported, one named Phone and the radio, each with an RSSI. The
            // assertion below expects only one listed row, so the phone is left out.
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        }
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_ble_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row starts the connect and the bind with the radio.
        row(list, 0).performClick();
        return activity;
    }

    @Test
    public void pairingARadioBindsItOnTheServer() throws Exception {
        BluetoothActivity activity = pairThroughScreen(radio(3));
        // Wait until the radio has received at least two messages from the app; the first must be
        // the single byte checked below.
        Waits.until(() -> radio.received.size() >= 2);
        assertEquals("连接成功", ((TextView) activity.findViewById(R.id.tv_ble_connected_title)).getText().toString());
        assertArrayEquals(new byte[]{(byte) 0xA9}, radio.received.get(0));
        // The server binding follows the radio's reply asynchronously, so poll the profile until
        // it has a device.
        Waits.until(() -> GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/profile/get", null), UserInfo.class).getDeviceInfo() != null);
        DeviceInfo bound = GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/profile/get", null), UserInfo.class).getDeviceInfo();
        assertEquals(MAC, bound.getMacAddress());
        assertEquals("4242", bound.getNumber());
        // The serial the server stores is the model text passed to pairInfo with its space
        // removed.
        assertEquals("HKT01", bound.getSerialNumber());
        assertEquals("409.75000", bound.getTransmitFrequency());
    }

    @Test
    public void refusedPairingRemovesTheBond() throws Exception {
        BluetoothDevice device = radio(4);
        pairThroughScreen(device);
        // After a refusal the bond must be removed, a toast shown, and the helper left with no
        // current device.
        Waits.until(() -> device.getBondState() == BluetoothDevice.BOND_NONE);
        assertEquals("配对已被拒绝，请选择其他设备", ShadowToast.getTextOfLatestToast());
        assertEquals(null, BluetoothCommHelper.get().getCurDevice());
    }

    @Test
    public void boundRadiosAreListedAndUnbound() throws Exception {
        Map<String, String> bind = new HashMap<>();
        bind.put("macAddress", MAC);
        bind.put("name", "HKT-0001");
        bind.put("serialNumber", "HKT01");
        // Binding through the API directly gives the list screen one row without going through
        // pairing.
        OkHttpManager.get().postDirect("api/device/binding", bind);
        screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("SN:HKT01", ((TextView) row.findViewById(R.id.tv_device_sn)).getText().toString());
        row.findViewById(R.id.btn_delete).performClick();
        // Delete opens a confirm dialog. Confirming removes the binding on the server, after which
        // the list empties and the server returns an empty array.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("[]", OkHttpManager.get().postDirect("api/device/getdevices", null));
    }

    @Test
    public void firmwareUpgradeFromTheUpdateScreenReachesTheEnd() throws Exception {
        BluetoothDevice device = radio(3);
        List<BlueSocketStatus> statuses = new CopyOnWriteArrayList<>();
        // This connects without the pairing screen. The callback can run on another thread, hence
        // the copy-on-write list.
        BluetoothCommHelper.get().classicConnect(device, (status, d) -> statuses.add(status));
        Waits.until(() -> statuses.contains(BlueSocketStatus.CONNECTED));
        Map<String, String> query = new HashMap<>();
        query.put("platform", "DP8100");
        query.put("version", "V1.0.0");
        // The version list is fetched with the platform and current version and passed unchanged
        // to the update screen.
        List<VersionInfo> versions = GsonUtil.gson2List(OkHttpManager.get().postDirect("api/appversioning/list", query), VersionInfo.class);
        Activity personal = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceUpdateActivity.toActivity(personal, versions);
        screen = Robolectric.buildActivity(DeviceUpdateActivity.class, shadowOf(personal).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.list_view);
        // Clicking the first version opens a dialog whose message turns to the success text when
        // the upgrade ends.
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.tv_message);
        try {
            Waits.until(() -> "升级成功".contentEquals(message.getText()));
        } finally {
            // Dismissing in finally keeps a timed-out dialog from showing into later tests.
            dialog.dismiss();
        }
        assertTrue(radio.firmware.size() > 0);
        // The upgrade manager's send progress must equal the number of firmware bytes the radio
        // received, so none were left unsent.
        assertEquals(radio.firmware.size(), UpgradeManager.getInstance().getSendProgress());
    }

    private static AdhocMemberInfo member(String id, String dmrId) {
        AdhocMemberInfo m = new AdhocMemberInfo();
        m.setId(id);
        m.setName(id);
        m.setDeviceId(dmrId);
        // Every member is marked as having a bound device, with its DMR ID held in deviceId.
        m.setBindDevice(true);
        return m;
    }

    @Test
    public void adhocPickRefusesADuplicateDmrIdAndTheRadiosOwn() throws Exception {
        UserInfo me = SparkApplication.getUserInfo();
        DeviceInfo mine = new DeviceInfo();
        mine.setDeviceId("4242");
        // Setting the user's own device ID to the one member c has makes that member clash with
        // the connected radio.
        me.setDeviceInfo(mine);
        ArrayList<AdhocMemberInfo> members = new ArrayList<>(Arrays.asList(member("a", "1001"), member("b", "1001"), member("c", "4242")));
        Activity task = Robolectric.buildActivity(Activity.class).setup().get();
        AdhocMemberPickActivity.toActivityResult(task, me, members);
        screen = Robolectric.buildActivity(AdhocMemberPickActivity.class, shadowOf(task).getNextStartedActivity()).setup();
        RecyclerView list = screen.get().findViewById(R.id.recyclerView);
        // Member a is picked. Member b shares a's DMR ID and is refused with a toast, and member c
        // is refused for matching the user's own ID.
        row(list, 0).performClick();
        row(list, 1).performClick();
        assertEquals("DMR ID重复，不能同时选择", ShadowToast.getTextOfLatestToast());
        row(list, 2).performClick();
        assertEquals("DMR ID与当前连接设备重复\n不可选择", ShadowToast.getTextOfLatestToast());
        shadowOf(screen.get()).clickMenuItem(R.id.menu_save);
        List<AdhocMemberInfo> picked = shadowOf(screen.get()).getResultIntent().getParcelableArrayListExtra("checked_datas");
        assertEquals(1, picked.size());
        assertEquals("a", picked.get(0).getId());
        // The one picked member comes back with index 2, as set by the screen.
        assertEquals(2, picked.get(0).getIndex());
    }

    @Test
    public void replayedCaptureShowsTheParsedGpsPoints() throws Exception {
        ByteArrayOutputStream fix = new ByteArrayOutputStream();
        // One record is built from an int, a zero byte, the device-id int, latitude and longitude
        // as doubles, and 13 zero bytes. StandInRadio.frame then wraps it.
        fix.write(ConvertUtil.intToByte(3600));
        fix.write(0);
        fix.write(ConvertUtil.intToByte(70001));
        fix.write(ConvertUtil.double2Byte(30.25));
        fix.write(ConvertUtil.double2Byte(120.125));
        fix.write(new byte[13]);
        // The replay screen lists files in the cache directory, so this capture appears as its
        // first item.
        File capture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out_1");
        try (FileOutputStream out = new FileOutputStream(capture)) {
            out.write(new byte[]{0x55, 0x01, (byte) 0xE0}); // noise before the frame
            out.write(StandInRadio.frame(0xAA, fix.toByteArray()));
        }
        // five quick taps on the About screen's logo open the replay screen
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            // No activity may start before the fifth tap, so this is checked before every tap.
            assertEquals(null, shadowOf(about).peekNextStartedActivity());
            about.findViewById(R.id.img_logo).performClick();
        }
        screen = Robolectric.buildActivity(TestActivity.class, shadowOf(about).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.list_view);
        assertEquals("out_1", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // The parsed points are logged under the "Test" tag, so wait for the first log entry.
        Waits.until(() -> !ShadowLog.getLogsForTag("Test").isEmpty());
        String point = ShadowLog.getLogsForTag("Test").get(0).msg;
        // The log line is passed as the failure message so a mismatch shows what was parsed.
        assertTrue(point, point.contains("deviceId=70001, latitude=30.25, longitude=120.125"));
    }
}
