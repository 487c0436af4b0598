/*
 * Drives the BluetoothCommHelper singleton against Robolectric's Bluetooth shadows. Each test
 * registers a bonded device, connects or fails to, and checks the statuses passed to the connect
 * callback and the raw bytes the helper delivers. The first test talks to a StandInRadio, which is
 * started and later interrupted. tearDown detaches the listener, disconnects and interrupts the
 * radio, so the next test starts with a closed link. The Rx computation scheduler is swapped for
 * the duration of a test and reset afterwards.
 */
package com.brivaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.brivaren.common.base.BaseApp;
import com.brivaren.helper.OnRawDataReceiveListener;
import com.brivaren.helper.StandInRadio;
import com.brivaren.helper.blt.BlueSocketListener.BlueSocketStatus;
import com.brivaren.spark.Waits;
import com.brivaren.spark.protocol.packet.PacketHelper;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The classic link to the radio: connect, frames both ways, a failed connect, the system profiles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BluetoothCommHelperTest {

    /**
     * get() returns a shared instance whose state outlives a test, which is why tearDown has to
     * undo every connection and listener.
     */
    private final BluetoothCommHelper helper = BluetoothCommHelper.get();
    /**
     * The callback may add entries on another thread while Waits.until reads the list on the test
     * thread.
     */
    private final List<BlueSocketStatus> statuses = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream fromRadio = new ByteArrayOutputStream();
    /**
     * Every chunk the helper receives is appended in arrival order, so fromRadio.size() is the
     * running byte total.
     */
    private final OnRawDataReceiveListener raw = fromRadio::write;
    private StandInRadio radio;

    /**
     * Makes the device the adapter's only bonded device, in state BOND_BONDED, so the helper
     * treats it as paired.
     */
    private static BluetoothDevice bondedRadio() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("HKT-0001");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    @After
    public void tearDown() {
        // Removing the listener first keeps bytes arriving during disconnect, or in later tests,
        // out of this test's stream.
        helper.removeOnRawDataReceiveListener(raw);
        helper.classicDisconnect();
        if (radio != null) {
            radio.interrupt();
        }
        // Without the reset, the TestScheduler handler would stay installed for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void radioAnswersTheBindAndItsFramesArriveInOrder() throws Exception {
        BluetoothDevice device = bondedRadio();
        // The radio returns these 85 bytes as the payload of its A9 answer, which the assertion at
        // the end compares byte for byte.
        byte[] pairInfo = new byte[85];
        pairInfo[0] = 3;
        pairInfo[33] = 42;
        radio = new StandInRadio(device, pairInfo);
        radio.start();
        // McuHandle, when an earlier test's app has started it, answers the bind (A8) and beats
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler());
        helper.addOnRawDataReceiveListener(raw);
        helper.classicConnect(device, (status, d) -> statuses.add(status));
        Waits.until(() -> statuses.contains(BlueSocketStatus.CONNECTED));
        assertTrue(helper.isConnected());

        // as the pairing screen does: "RW", then the bind; the radio answers with its pair info
        helper.write(new byte[]{0x52, 0x57});
        // Each write waits for its answer before the next one, so the answers arrive one at a time
        // and in a known order.
        helper.write(PacketHelper.packingMcuProtocol((short) 0xA9, new byte[0]));
        // The thresholds are running totals: 91, then 97 (+6), then 106 (+9). These match payloads
        // of 85, 0 and 3 bytes, each carrying the same 6 bytes of framing.
        Waits.until(() -> fromRadio.size() >= 91);
        helper.write(PacketHelper.packingMcuProtocol((short) 0xA2, new byte[0]));
        Waits.until(() -> fromRadio.size() >= 97);
        // An unsolicited frame from the radio, not an answer to a write.
        radio.send(0xAA, new byte[]{7, 8, 9});
        Waits.until(() -> fromRadio.size() >= 106);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(StandInRadio.frame(0xA9, pairInfo));
        expected.write(StandInRadio.frame(0xA2, new byte[0]));
        expected.write(StandInRadio.frame(0xAA, new byte[]{7, 8, 9}));
        assertArrayEquals(expected.toByteArray(), fromRadio.toByteArray());
        // A8 frames depend on what earlier tests started, so they are dropped before counting.
        radio.received.removeIf(frame -> (frame[0] & 0xFF) == 0xA8);
        assertEquals(2, radio.received.size());
        // The count of 2 shows the raw "RW" bytes were not taken as a frame. Each entry holds only
        // the command of a frame the radio parsed.
        assertArrayEquals(new byte[]{(byte) 0xA9}, radio.received.get(0));
        assertArrayEquals(new byte[]{(byte) 0xA2}, radio.received.get(1));
        // Traffic on the link produced no further statuses after CONNECTED.
        assertEquals(Collections.singletonList(BlueSocketStatus.CONNECTED), statuses);
    }

    @Test
    public void failedConnectIsReportedAsDisconnect() throws Exception {
        BluetoothDevice device = bondedRadio();
        device.createRfcommSocketToServiceRecord(null).close(); // the radio is out of reach
        helper.classicConnect(device, (status, d) -> statuses.add(status));
        // The failure must arrive through the same callback, as one DISCONNECT with nothing before
        // it.
        Waits.until(() -> statuses.contains(BlueSocketStatus.DISCONNECT));
        assertEquals(Collections.singletonList(BlueSocketStatus.DISCONNECT), statuses);
        assertFalse(helper.isConnected());
    }

    @Test
    public void systemConnectAnswersWhenOneProfileIsConnectedAlready() {
        BluetoothDevice device = bondedRadio();
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // A2DP is already connected, and a headset proxy is supplied so the helper can obtain it.
        adapter.setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        adapter.setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        List<Boolean> answer = new CopyOnWriteArrayList<>();
        helper.connectSystemBluetooth(BaseApp.getCtx(), device, (a, b) -> {
            answer.add(a);
            answer.add(b);
        });
        // Runs the tasks queued on the main looper, so the callback has fired before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(true, true), answer);
    }
}
