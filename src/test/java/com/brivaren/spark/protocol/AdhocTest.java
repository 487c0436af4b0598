package com.brivaren.spark.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static com.brivaren.spark.StubServerRule.post;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.helper.StandInRadio;
import com.brivaren.helper.blt.BlueSocketListener.BlueSocketStatus;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.pojo.result.AdhocResult;
import com.brivaren.spark.ui.activity.task.AdhocMemberPickActivity;
import com.brivaren.spark.ui.activity.task.TaskAdhocActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.activity.team2.TeamSettingActivity;
import com.brivaren.utils.ConvertUtil;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ad-hoc radio network from the live task: a member with a bound radio picked, frequency and
 * mode chosen, committed, written to the stand-in radio, acked and synced; leaving the task takes the
 * radio out again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdhocTest {

    /**
     * MAC of the member's radio: it is bound on the server to number 4242 and also given to the
     * shadow Bluetooth device, so both sides describe the same radio.
     */
    private static final String MAC = "00:11:22:33:44:55";

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The radio, task and adhoc fields are held so tearDown can release them. A test that destroys
     * a screen itself sets the field to null, so tearDown does not destroy it a second time.
     */
    private StandInRadio radio;
    private ActivityController<TaskActivity> task;
    private ActivityController<TaskAdhocActivity> adhoc;

    /**
     * Registers a radio for whichever user is signed in at the time of the call. For example,
     * bind(MAC, "4242") sends name "HKT-4242", serial "HKT4242" and number "4242".
     */
    private static void bind(String mac, String number) {
        post(Object.class, "api/device/binding", "macAddress", mac, "name", "HKT-" + number, "serialNumber", "HKT" + number, "number", number);
    }

    /**
     * Returns the first frame the radio received whose first byte, read unsigned, equals cmd, or
     * null if none has arrived. The & 0xFF matters: byte 0xAD is -83 in Java, and -83 & 0xFF gives
     * back 173, which is 0xAD.
     */
    private byte[] sent(int cmd) {
        for (byte[] frame : radio.received) if ((frame[0] & 0xFF) == cmd) return frame;
        return null;
    }

    /**
     * Screens go first, then the Bluetooth link, then the radio thread. Each step is null-guarded
     * because openTask may fail before a field is set.
     */
    @After
    public void tearDown() {
        if (adhoc != null) adhoc.destroy();
        if (task != null) task.pause().stop().destroy();
        BluetoothCommHelper.get().classicDisconnect();
        if (radio != null) radio.interrupt();
    }

    /**
     * The creator's session token, kept so the second test can act as the creator later and then
     * switch back to the member.
     */
    private String creatorToken;

    /** The task of the creator, joined by the app's user, whose radio (DMR id 4242) is linked; the task screen open. */
    private String openTask(String creatorPhone, String memberPhone) throws Exception {
        // singletons made by earlier tests: the location client, the radio link and its heartbeat
        Field location = ALocationManager.class.getDeclaredField("instance");
        location.setAccessible(true);
        // With the static instance cleared, the next ALocationManager.get() builds a new manager
        // for this test's environment.
        location.set(null, null);
        StandInRadio.freshLink();
        // A sticky event left by an earlier test would be delivered at once to new subscribers and
        // could satisfy a wait too early.
        EventBus.getDefault().removeAllStickyEvents();

        // The creator signs in first, so the task and radio 5001 belong to the creator; the
        // created JSON supplies the id and passWord used below.
        server.signIn(creatorPhone);
        creatorToken = OkHttpManager.get().getToken();
        bind("66:55:44:33:22:11", "5001");
        JsonObject created = post(JsonObject.class, "api/activity/create", "name", "穿越", "startTime", "2020-05-01T08:30");
        // From here on the calls run as the member, who binds radio 4242 and joins the task with
        // the creator's password.
        server.signIn(memberPhone);
        bind(MAC, "4242");
        post(Object.class, HttpConstants.URL_JOIN_TASK, "passWord", created.get("passWord").getAsString());
        StubServerRule.login(memberPhone);

        // A bonded shadow device with the member's MAC is made the adapter's only bonded device,
        // so the app's classic connect finds it.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(device).setName("HKT-0001");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        byte[] pair = new byte[85]; // bound, DMR id 4242
        // The first byte is the status field, set to 3 as in the pair answers of the other radio
        // tests.
        pair[0] = 3;
        // The DMR id 4242 sits at byte offset 33, in the four bytes ConvertUtil.intToByte
        // produces.
        System.arraycopy(ConvertUtil.intToByte(4242), 0, pair, 33, 4);
        radio = new StandInRadio(device, pair);
        radio.start();
        List<BlueSocketStatus> statuses = new CopyOnWriteArrayList<>();
        // Status callbacks may arrive on the link's thread while Waits polls on the test thread,
        // hence the CopyOnWriteArrayList.
        BluetoothCommHelper.get().classicConnect(device, (status, d) -> statuses.add(status));
        Waits.until(() -> statuses.contains(BlueSocketStatus.CONNECTED));

        // Location permissions are granted before TaskActivity is built, since setup runs the
        // screen's create, start and resume right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        task = Robolectric.buildActivity(TaskActivity.class, new Intent()
                .putExtra("taskId", created.get("id").getAsString()).putExtra("taskName", "穿越")).setup();
        return created.get("id").getAsString();
    }

    private TaskAdhocActivity openAdhoc(String creatorPhone, String memberPhone) throws Exception {
        openTask(creatorPhone, memberPhone);
        // the ad-hoc icon opens the screen once the task is loaded
        Waits.until(() -> {
            task.get().findViewById(R.id.imgv_chack).performClick();
            return shadowOf(task.get()).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity consumes the intent the task screen started, and the ad-hoc
        // screen is built from it.
        adhoc = Robolectric.buildActivity(TaskAdhocActivity.class, shadowOf(task.get()).getNextStartedActivity()).setup();
        TaskAdhocActivity screen = adhoc.get();
        // The serial-code field showing "1" is the sign used here that the ad-hoc screen has
        // finished loading.
        Waits.until(() -> "1".contentEquals(((TextView) screen.findViewById(R.id.tvSerialCode)).getText()));
        return screen;
    }

    @Test
    public void networkIsCommittedWrittenToTheRadioAndSynced() throws Exception {
        TaskAdhocActivity screen = openAdhoc("13800000081", "13800000082");
        // The DMR id on screen is the radio's 4242 from the pair answer, not a value typed by the
        // user.
        assertEquals("4242", ((TextView) screen.findViewById(R.id.tvDmrId)).getText().toString());
        screen.findViewById(R.id.tvWorkFreq).performClick();
        // Confirming each dialog without changing it keeps its default choice; the two assertions
        // below show what those defaults are.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        screen.findViewById(R.id.tvWorkMode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("409.7500MHz", ((TextView) screen.findViewById(R.id.tvWorkFreq)).getText().toString());
        assertEquals("直通模式", ((TextView) screen.findViewById(R.id.tvWorkMode)).getText().toString());

        // the other member, with radio 5001, is picked
        screen.findViewById(R.id.tvSettingMember).performClick();
        // The picker is started for a result; its intent is kept so the result can be handed back
        // to the same request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<AdhocMemberPickActivity> picker = Robolectric.buildActivity(AdhocMemberPickActivity.class, pick).setup();
        RecyclerView list = picker.get().findViewById(R.id.recyclerView);
        // A RecyclerView creates no children until it is measured and laid out; without this,
        // getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // One candidate only: the creator with radio 5001, since the member is already in the
        // network.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(picker.get()).clickMenuItem(R.id.menu_save);
        // The picker and the ad-hoc screen were built separately, so the picker's result intent is
        // delivered to the screen by hand.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        picker.destroy();

        screen.findViewById(R.id.btnConfirm).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "提交成功！".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        String taskId = task.get().getIntent().getStringExtra("taskId");
        // Reads the committed network back from the server. The member appears first and the
        // picked creator, with 5001, second.
        AdhocResult committed = post(AdhocResult.class, "api/adhoc/getdetail", "activityId", taskId);
        assertEquals("409.7500", committed.getFrequency());
        assertEquals(2, committed.getMembsers().size());
        assertEquals("5001", committed.getMembsers().get(1).getDmrId());

        // written to the radio: mode, the frequency twice, then index and DMR id of each member
        View write = screen.findViewById(R.id.base_custom_menu);
        // The write action is waited for until it is both visible and enabled, since clicking it
        // earlier would do nothing.
        Waits.until(() -> write.getVisibility() == View.VISIBLE && write.isEnabled());
        write.performClick();
        Waits.until(() -> sent(0xAD) != null);
        // The expected 0xAD frame is built byte by byte: command, mode byte 0, the 409.75
        // frequency twice in ConvertUtil's double encoding, then index and DMR id per member as
        // ConvertUtil ints. The member comes first as index 1 and the creator second as index 2.
        ByteArrayOutputStream join = new ByteArrayOutputStream();
        join.write(0xAD);
        join.write(0);
        join.write(ConvertUtil.double2Byte(409.75));
        join.write(ConvertUtil.double2Byte(409.75));
        for (int[] member : new int[][]{{1, 4242}, {2, 5001}}) {
            join.write(ConvertUtil.intToByte(member[0]));
            join.write(ConvertUtil.intToByte(member[1]));
        }
        assertArrayEquals(join.toByteArray(), sent(0xAD));

        // the radio's ack leads to the sync
        Waits.until(() -> post(AdhocResult.class, "api/adhoc/getdetail", "activityId", taskId).getMembsers().get(0).getFlag() == 1);
        Waits.until(() -> "已同步".contentEquals(((TextView) screen.findViewById(R.id.tvStatus)).getText()));

        // back on the task, leaving it takes the radio out of the network
        adhoc.pause().stop().destroy();
        adhoc = null;
        // The settings menu starts TeamSettingActivity. There, dismissing and confirming leaves
        // the task, and the toast marks the server call as done.
        shadowOf(task.get()).clickMenuItem(R.id.menu_settting);
        ActivityController<TeamSettingActivity> settings = Robolectric.buildActivity(TeamSettingActivity.class,
                shadowOf(task.get()).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.tv_dismiss).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> ShadowToast.showedToast("退出任务成功"));
        settings.destroy();
        task.pause().stop().destroy(); // gone with the way back to Main
        task = null;
        // The 0xAE frame can reach the radio after the screens are gone, so it is waited for
        // rather than checked at once.
        Waits.until(() -> sent(0xAE) != null);
    }

    /** A member is asked to join once the creator has synced, and writing the network to the radio syncs the member. */
    @Test
    public void memberJoinsTheCreatorsNetworkOnItsSync() throws Exception {
        // Only the task screen is opened; this member never visits the ad-hoc screen.
        String taskId = openTask("13800000083", "13800000084");
        String me = SparkApplication.getUserInfo().getId();
        String myToken = OkHttpManager.get().getToken();
        // the task screen is on the task's socket
        Waits.until(() -> post(JsonObject.class, "api/activity/getonlineusers", "activityId", taskId).toString().contains(me));
        // The creator's token is swapped in so that the commit and the sync below run as the
        // creator.
        OkHttpManager.get().setToken(creatorToken);
        String creator = post(JsonObject.class, HttpConstants.URL_GET_USERINFO).get("id").getAsString();
        // The creator is index 1 with role 1 and radio 5001; the member is index 2 with radio 4242
        // and no role.
        Map<String, Object> own = new HashMap<>(), mine = new HashMap<>();
        own.put("memberId", creator);
        own.put("dmrId", "5001");
        own.put("index", 1);
        own.put("role", 1);
        mine.put("memberId", me);
        mine.put("dmrId", "4242");
        mine.put("index", 2);
        post(Object.class, "api/adhoc/commit", "activityId", taskId, "frequency", "409.7500", "workMode", 0,
                "members", java.util.Arrays.asList(own, mine));
        post(Object.class, "api/adhoc/synchronization", "activityId", taskId);
        // Restoring the member's token makes the app's own calls from here on run as the member
        // again.
        OkHttpManager.get().setToken(myToken);

        // The invitation dialog appears after the creator's sync. Confirming it writes 0xAD to the
        // radio, the success toast follows, and the server then flags the member, second in its
        // list, with 1.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "恭喜您已加入自组网！".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> sent(0xAD) != null);
        Waits.until(() -> ShadowToast.showedToast("同步成功"));
        AdhocResult synced = post(AdhocResult.class, "api/adhoc/getdetail", "activityId", taskId);
        assertEquals(1, synced.getMembsers().get(1).getFlag());
    }
}
