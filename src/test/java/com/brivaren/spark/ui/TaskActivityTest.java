package com.brivaren.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.db.DbManager;
import com.brivaren.db.manager.MessageModelManager;
import com.brivaren.db.model.MessageModel;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.adapter.ChatAdapter;
import com.brivaren.spark.ui.dialog.ChatMessageDialog;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.service.TaskService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The live task with two members against the stand-in server: the app's user (who joined the
 * task) in TaskActivity, the task's creator on a plain websocket of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final List<JsonObject> otherGot = new CopyOnWriteArrayList<>();
    private String taskId, meId, otherId, otherToken, myToken;
    private WebSocket other;
    private ActivityController<TaskActivity> controller;
    private TaskActivity activity;

    private static String send(String path, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return OkHttpManager.get().postDirect(path, new RequestObject<>(m));
    }

    private static JsonObject post(String path, Object... kv) {
        return GsonUtil.json2Obj(send(path, kv), JsonObject.class);
    }

    @Before
    public void setUp() throws Exception {
        // The location singleton outlives Robolectric's per-test application.
        java.lang.reflect.Field instance = ALocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server.signIn("13800000071");
        otherToken = OkHttpManager.get().getToken();
        otherId = post(HttpConstants.URL_GET_USERINFO).get("id").getAsString();
        JsonObject task = post("api/activity/create", "name", "晨跑", "startTime", "2020-05-01T08:30");
        taskId = task.get("id").getAsString();
        server.signIn("13800000072");
        myToken = OkHttpManager.get().getToken();
        post(HttpConstants.URL_JOIN_TASK, "passWord", task.get("passWord").getAsString());
        UserInfo me = GsonUtil.json2Obj(post(HttpConstants.URL_GET_USERINFO).toString(), UserInfo.class);
        meId = me.getId();
        SparkApplication.setUserInfo(me);
        other = new OkHttpClient().newWebSocket(new Request.Builder().url(HttpConstants.webSocketUrl(taskId, otherId)).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        otherGot.add(new JsonParser().parse(text).getAsJsonObject());
                    }
                });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(TaskActivity.class, new Intent()
                .putExtra("taskId", taskId).putExtra("taskName", "晨跑")).setup();
        activity = controller.get();
        // Loaded (detail, members) and on the websocket: the creator is told the user came online.
        Waits.until(() -> otherGets(3, meId) != null);
    }

    @After
    public void tearDown() {
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        other.cancel();
    }

    private JsonObject otherGets(int type, String from) {
        for (JsonObject o : otherGot) {
            JsonObject m = o.getAsJsonObject("message");
            if (m.get("messageType").getAsInt() == type && from.equals(o.get("userId").getAsString())) return m;
        }
        return null;
    }

    private void feed(double lat, double lng, long second) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(second * 1_000_000_000L);
        LocationManager manager = (LocationManager) SparkApplication.getCtx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean markerNear(double lat, double lng) {
        for (Marker m : ((MapView) activity.findViewById(R.id.map_view)).getMap().getMapScreenMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 0.01 && Math.abs(m.getPosition().longitude - lng) < 0.01) return true;
        }
        return false;
    }

    @Test
    public void locationsReachTheOtherMember() throws Exception {
        feed(30.25, 120.15, 1);
        Waits.until(() -> otherGets(2, meId) != null);
        JsonObject sent = otherGets(2, meId).getAsJsonObject("deviceLocation").getAsJsonObject("location");
        assertEquals(30.25, sent.get("latitude").getAsDouble(), 0.01);

        other.send("{\"messageType\":2,\"activityIds\":[\"" + taskId + "\"],\"deviceLocation\":{\"activityId\":\"" + taskId
                + "\",\"time\":\"" + "2099-01-01T00:00:00.000Z" + "\",\"location\":{\"latitude\":30.31,\"longitude\":120.22,\"altitude\":9}}}");
        Waits.until(() -> markerNear(30.31, 120.22));
    }

    @Test
    public void recordTrackIsStoredUploadedAndSummed() throws Exception {
        feed(30.25, 120.15, 1);
        Waits.until(() -> otherGets(2, meId) != null);
        activity.findViewById(R.id.tv_start_record).performClick();
        // The first recorded point is reported 100 ms later on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Waits.until(() -> DbManager.getInstance().getTrackDao().loadAll().stream().anyMatch(t -> taskId.equals(t.getTeamId())));
        assertEquals(TaskService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        activity.findViewById(R.id.tv_stop_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> post("api/trail/getlist", "activityId", taskId).getAsJsonArray("items").size() == 1);
        assertEquals(meId, post("api/trail/getlist", "activityId", taskId).getAsJsonArray("items").get(0).getAsJsonObject().get("userId").getAsString());
        // The recorded point went out over the websocket as a recording point.
        assertTrue(otherGot.stream().anyMatch(o -> o.getAsJsonObject("message").has("deviceLocation")
                && o.getAsJsonObject("message").getAsJsonObject("deviceLocation").get("isRecording").getAsBoolean()));
    }

    @Test
    public void removedByTheCreatorEndsTheScreen() throws Exception {
        OkHttpManager.get().setToken(otherToken);
        send("api/activity/deletemember", "activityId", taskId, "memberIds", new String[]{meId});
        OkHttpManager.get().setToken(myToken);
        // The removed member is told so, and confirming ends the task screen.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("移"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startMovedLaterByTheCreatorRefusesRecording() throws Exception {
        controller.pause().stop().destroy();
        OkHttpManager.get().setToken(otherToken);
        send("api/activity/update", "activityId", taskId, "startTime", "2099-05-01T08:30");
        OkHttpManager.get().setToken(myToken);
        otherGot.clear();
        controller = Robolectric.buildActivity(TaskActivity.class, new Intent()
                .putExtra("taskId", taskId).putExtra("taskName", "晨跑")).setup();
        activity = controller.get();
        Waits.until(() -> otherGets(3, meId) != null);
        activity.findViewById(R.id.tv_start_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("任务还未开始!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tv_stop_record).isShown());
    }

    @Test
    public void chatTextGoesBothWays() throws Exception {
        Waits.until(() -> {
            activity.findViewById(R.id.imgv_chat_message).performClick();
            return ShadowDialog.getLatestDialog() instanceof ChatMessageDialog;
        });
        ChatMessageDialog dialog = (ChatMessageDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_chat_type).performClick();
        // ButterKnife takes one click per main-looper turn.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = dialog.findViewById(R.id.edt_input);
        input.setText("   ");
        assertFalse("blank text can't be sent", dialog.findViewById(R.id.img_chat_send).isEnabled());
        input.setText("出发了");
        dialog.findViewById(R.id.img_chat_send).performClick();
        Waits.until(() -> otherGets(0, meId) != null);
        assertEquals("出发了", otherGets(0, meId).get("textMessage").getAsString());

        other.send("{\"messageType\":0,\"textMessage\":\"收到\"}");
        Waits.until(() -> stored().contains("收到"));
        assertTrue(stored().contains("出发了"));
        ChatAdapter adapter = (ChatAdapter) ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getAdapter();
        assertEquals("收到", adapter.getItem(adapter.getItemCount() - 1).getContent());
        assertEquals("出发了", adapter.getItem(adapter.getItemCount() - 2).getContent());

        dialog.findViewById(R.id.imgv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    private List<String> stored() {
        List<String> out = new java.util.ArrayList<>();
        for (MessageModel m : MessageModelManager.queryByActivityId(taskId)) out.add(m.getContent());
        return out;
    }
}
