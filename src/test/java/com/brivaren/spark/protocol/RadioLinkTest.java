/*
 * Runs radio jobs through McuHandle against a StandInRadio on a shadowed classic Bluetooth link.
 * connect runs before each test: it clears stale status listeners and sticky events, subscribes
 * this test to EventBus, and links to a radio whose pair answer is pairInfo(3, "HKT 01",
 * "V1.2.3"). tearDown unsubscribes, disconnects, stops the radio thread and removes any RxJava
 * scheduler hook. Tests push frames with radio.send and check EventBus events, SparkApplication
 * state and radio.received. Waits.until polls throughout, since the link works on other threads.
 */
package com.brivaren.spark.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.FileUtils;
import com.brivaren.helper.StandInRadio;
import com.brivaren.helper.blt.BlueSocketListener.BlueSocketStatus;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.msg.DeviceGpsMsg;
import com.brivaren.spark.protocol.bean.GpsInfo;
import com.brivaren.spark.protocol.bean.PairInfo;
import com.brivaren.spark.protocol.bean.VoiceInfo;
import com.brivaren.spark.protocol.packet.obj.GPS_INFO2;
import com.brivaren.spark.update.UpgradeManager;
import com.brivaren.spark.update.UpradeListener;
import com.brivaren.stub.server.StubServer;
import com.brivaren.utils.ConvertUtil;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The radio jobs through McuHandle, as the app started it: pairing, GPS both ways, voice frames, firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class RadioLinkTest {

    /**
     * EventBus may deliver on the link's thread while the test thread reads, hence the
     * CopyOnWriteArrayList.
     */
    private final List<DeviceGpsMsg> gps = new CopyOnWriteArrayList<>();
    private StandInRadio radio;

    /**
     * Collects every DeviceGpsMsg posted while this test is registered in connect.
     */
    @Subscribe
    public void onGps(DeviceGpsMsg msg) {
        gps.add(msg);
    }

    @Before
    public void connect() throws Exception {
        // screens of earlier tests that were never destroyed still listen to the link's status
        java.lang.reflect.Field listeners = BluetoothCommHelper.class.getDeclaredField("mBlueSocketListeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(BluetoothCommHelper.get())).clear();
        // Stale sticky PairInfo or VoiceInfo events from earlier tests would otherwise satisfy the
        // waits below at once.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("HKT-0001");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        // The serial "HKT 01" contains a space. The pairing test expects PairInfo to keep it and
        // the stored DeviceInfo to hold "HKT01".
        radio = new StandInRadio(device, StandInRadio.pairInfo(3, "HKT 01", "V1.2.3"));
        radio.start();
        List<BlueSocketStatus> statuses = new CopyOnWriteArrayList<>();
        BluetoothCommHelper.get().classicConnect(device, (status, d) -> statuses.add(status));
        Waits.until(() -> statuses.contains(BlueSocketStatus.CONNECTED));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        BluetoothCommHelper.get().classicDisconnect();
        radio.interrupt();
        // Without the reset, the TestScheduler hook would stay, and timers in later tests would
        // only fire on a clock nobody advances.
        RxJavaPlugins.reset();
    }

    /**
     * Builds one encoded GPS_INFO2 fix with fixed time 3600, altitude 512.5 and speed 1.5; only
     * the device id, position and SOS flag vary.
     */
    private static byte[] fix(int deviceId, double lat, double lon, int sos) {
        GPS_INFO2 fix = new GPS_INFO2();
        fix.setUiTime_a(3600);
        fix.setcSosFlag_b((byte) sos);
        fix.setUiDeviceId_c(deviceId);
        fix.setcLatitude_d(ConvertUtil.double2Byte(lat));
        fix.setcLongtitude_e(ConvertUtil.double2Byte(lon));
        fix.setfAltitude_f(512.5f);
        fix.setfSpeed_h(1.5f);
        return ConvertUtil.getArrayByte(new Object[]{fix});
    }

    @Test
    public void pairingGivesPairInfoAndTheUsersDeviceAndStartsTheHeartbeat() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The computation scheduler is replaced by a manual clock before pairing, so the 10-second
        // heartbeat fires only when the test advances time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // A user must be set before pairing, because the pairing result is stored on
        // SparkApplication's user.
        UserInfo user = new UserInfo();
        user.setId("u1");
        SparkApplication.setUserInfo(user);

        McuHandle.getInstance().sendBluetoothBind();
        Waits.until(() -> EventBus.getDefault().getStickyEvent(PairInfo.class) != null);
        PairInfo pair = EventBus.getDefault().getStickyEvent(PairInfo.class);
        assertTrue(pair.isSuccess());
        assertEquals("HKT 01", pair.getSerialCode());
        assertEquals(4242, pair.getDeviceId());
        assertEquals(409.75, pair.getSendFreq(), 0);
        assertEquals(410.125, pair.getRecvFreq(), 0);
        assertEquals("V1.2.3", SparkApplication.getDeviceVesion());

        DeviceInfo device = SparkApplication.getUserInfo().getDeviceInfo();
        assertEquals("4242", SparkApplication.getUserInfo().getDeviceId());
        assertEquals("4242", device.getNumber()); // what the task and the server read
        assertEquals("HKT01", device.getSerialNumber());
        // Frequencies are stored as strings with five decimals: 409.75 becomes "409.75000" and
        // 410.125 becomes "410.12500".
        assertEquals("409.75000", device.getTransmitFrequency());
        assertEquals("410.12500", device.getReceiveFrequency());
        assertEquals("00:11:22:33:44:55", device.getMacAddress());

        // the phone tells the radio the pairing went well, then beats every 10 s
        Waits.until(() -> radio.received.size() >= 2);
        // The second frame, after the one sendBluetoothBind sent, is 0xA8 carrying status 3.
        assertArrayEquals(new byte[]{(byte) 0xA8, 3}, radio.received.get(1));
        // Advancing the clock by exactly 10 s fires one heartbeat, a lone 0xA2 byte.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        Waits.until(() -> radio.received.size() >= 3);
        assertArrayEquals(new byte[]{(byte) 0xA2}, radio.received.get(2));
    }

    @Test
    public void gpsBatchBecomesDeviceGpsMsgAndAWrongLengthPostsNothing() throws Exception {
        ByteArrayOutputStream batch = new ByteArrayOutputStream();
        batch.write(fix(70001, 30.25, 120.125, 1));
        batch.write(fix(70002, 30.5, 120.25, 0));
        // 40 = 38 + 2 is not a whole number of fixes, so this batch posts nothing. The 76-byte
        // batch that follows is 2 × 38, which is why one message with two fixes is expected.
        radio.send(0xAA, new byte[40]); // not a whole number of 38-byte fixes
        radio.send(0xAA, batch.toByteArray());
        Waits.until(() -> !gps.isEmpty());

        assertEquals(1, gps.size());
        List<GpsInfo> fixes = gps.get(0).getGpsInfoList();
        assertEquals(2, fixes.size());
        assertEquals(70001, fixes.get(0).getDeviceId());
        // A SOS flag of 1 in the first fix must read back as isSos true.
        assertTrue(fixes.get(0).isSos());
        assertEquals(30.25, fixes.get(0).getLatitude(), 0);
        assertEquals(120.125, fixes.get(0).getLongitude(), 0);
        assertEquals(512.5f, fixes.get(0).getAltitude(), 0);
        assertEquals(1.5f, fixes.get(0).getSpeed(), 0);
        assertEquals(70002, fixes.get(1).getDeviceId());
        assertEquals(120.25, fixes.get(1).getLongitude(), 0);
    }

    @Test
    public void firmwareUpgradeSendsBlocksAndFinishesOnTheRadiosAcks() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data.json"));
        // Port 0 lets the system choose a free loopback port. The app's static HttpConstants
        // address and port are then pointed at the stub server so the download reaches it.
        server.start(InetAddress.getLoopbackAddress(), 0);
        HttpConstants.DEFAULT_ADDRESS = server.getHost();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        File dir = new File(SparkApplication.getCtx().getFilesDir(), "update");
        dir.mkdirs();
        List<String> finish = new ArrayList<>();
        UpgradeManager upgrade = UpgradeManager.getInstance();
        // as the update dialog does: download, unzip, hand the .bin files on
        upgrade.start(dir.getPath(), "/files/firmware/DP8100_V1.0.1.zip", new UpradeListener() {
            @Override
            public void onStart(long allFileLength) {
                McuHandle.getInstance().sendHeatbeat(); // held back while upgrading
            }

            @Override
            public void onFinish(boolean isSuccess, String msg) {
                finish.add(isSuccess + " " + msg);
            }

            @Override
            public void onDownLoad(String absolutePath) {
                try {
                    FileUtils.unZipFile(absolutePath, dir.getPath(), true);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                upgrade.startUpgrade(FileUtils.getFolderFiles(dir.getPath(), "bin"));
            }
        });
        // The finally block shuts down the upgrade and the stub server even when the wait times
        // out.
        try {
            Waits.until(() -> !finish.isEmpty());
        } finally {
            upgrade.destory();
            server.shutdown();
        }

        assertEquals(Collections.singletonList("true 升级成功"), finish);
        byte[] bin = Files.readAllBytes(new File(dir, "DP8100_ARM_V1.0.1.bin").toPath());
        // The blocks the radio reassembled must equal the unzipped ARM .bin byte for byte, and the
        // reported progress must equal its length.
        assertArrayEquals(bin, radio.firmware.toByteArray());
        assertEquals(bin.length, upgrade.getSendProgress());
        // Three blocks of at most 232 bytes means the .bin is between 465 and 696 bytes long.
        List<Integer> cmds = new ArrayList<>();
        for (byte[] frame : radio.received) {
            cmds.add(frame[0] & 0xFF);
        }
        // start, three blocks of at most 232 bytes, finish; no heartbeat in between
        assertEquals(java.util.Arrays.asList(0xAB, 0xAC, 0xAC, 0xAC, 0xAB), cmds);
    }

    @Test
    public void radioAskingForThePhonesPositionGetsItInWgs84() throws Exception {
        java.lang.reflect.Field instance = ALocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the singleton cleared, ALocationManager.get() builds a new manager after the
        // permission below is granted.
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UserInfo user = new UserInfo();
        user.setId("u1");
        // The radio's answer must carry this device id, 4242.
        user.setDeviceId("4242");
        SparkApplication.setUserInfo(user);
        ALocationManager.get().setLocationModel(1);
        ALocationManager.get().start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.90445824169115); // GCJ2WGSTest's WGS-84 point
        fix.setLongitude(116.21444326466906);
        // Time in milliseconds; the answer carries seconds, so 1_500_000_000_000 ms must come back
        // as 1_500_000_000.
        fix.setTime(1_500_000_000_000L);
        fix.setElapsedRealtimeNanos(10_000_000_000L);
        LocationManager locations = (LocationManager) SparkApplication.getCtx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix before the radio asks for it.
        shadowOf(Looper.getMainLooper()).idle();

        // The radio asks with an empty 0xAF frame. The answer is a 0xAF frame whose bytes after
        // the command byte decode as a GPS_INFO2, hence the copyOfRange from index 1.
        radio.send(0xAF, new byte[0]);
        Waits.until(() -> radio.received.stream().anyMatch(f -> (f[0] & 0xFF) == 0xAF));
        ALocationManager.get().stop();
        byte[] answer = radio.received.stream().filter(f -> (f[0] & 0xFF) == 0xAF).findFirst().get();
        GPS_INFO2 gps = new GPS_INFO2();
        ConvertUtil.setDecompByte(java.util.Arrays.copyOfRange(answer, 1, answer.length), new Object[]{gps});
        assertEquals(4242, gps.getUiDeviceId_c());
        assertEquals(1_500_000_000, gps.getUiTime_a());
        assertEquals(39.90445824169115, Double.longBitsToDouble(ConvertUtil.byteToLong(gps.getcLatitude_d())), 2e-5);
        assertEquals(116.21444326466906, Double.longBitsToDouble(ConvertUtil.byteToLong(gps.getcLongtitude_e())), 2e-5);
    }

    /** VOICE_INFO: device id (LE), valid flag, start (1) / end (2) flag, 320 bytes of sound. */
    private static byte[] voice(int valid, int startEnd, int sample) {
        // 326 bytes = 4 for the id + 1 for the valid flag + 1 for the start/end flag + 320 of
        // sound.
        byte[] frame = new byte[326];
        System.arraycopy(ConvertUtil.intToByte(4242), 0, frame, 0, 4);
        frame[4] = (byte) valid;
        frame[5] = (byte) startEnd;
        java.util.Arrays.fill(frame, 6, 326, (byte) sample);
        return frame;
    }

    @Test
    public void voiceFramesFromStartToEndBecomeOneWav() throws Exception {
        EventBus.getDefault().removeStickyEvent(VoiceInfo.class);
        // The second start frame restarts the recording, so the 7-filled burst is dropped and the
        // sound begins with the 1-filled frame.
        radio.send(0xA5, voice(1, 1, 7)); // a burst that never ends
        radio.send(0xA5, voice(1, 1, 1));
        radio.send(0xA5, voice(0, 0, 9)); // not valid: skipped
        radio.send(0xA5, voice(1, 0, 2));
        radio.send(0xA5, voice(1, 2, 3));
        Waits.until(() -> EventBus.getDefault().getStickyEvent(VoiceInfo.class) != null);
        VoiceInfo got = EventBus.getDefault().getStickyEvent(VoiceInfo.class);
        assertEquals("4242", got.getDeviceId());
        // Three kept frames of 320 bytes give 960 bytes; reported as 0.06 s, that is 16000 bytes
        // per second.
        assertEquals(0.06, got.getSecond(), 1e-6);
        byte[] wav = Files.readAllBytes(new File(got.getVoiceData()).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // A 44-byte WAV header is followed by the 960 sound bytes.
        assertEquals(44 + 960, wav.length);
        // The data starts with the second start frame's 1. The 2-filled frame begins 320 bytes
        // later, and the end frame's 3 is the last byte.
        assertEquals(1, wav[44]);
        assertEquals(2, wav[44 + 320]);
        assertEquals(3, wav[wav.length - 1]);
    }
}
