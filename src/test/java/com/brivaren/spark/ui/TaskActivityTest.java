/*
 * Runs a live task with two members against StubServerRule. setUp signs in the creator and creates
 * a task with a past start time, then signs in the app's user, who joins it; the creator listens
 * on a raw OkHttp websocket whose frames fill otherGot. Each test drives TaskActivity and checks
 * the server, the creator's socket, the database or the screen. Identity lives in OkHttpManager's
 * token, which asCreator swaps for one call. reopen rebuilds the screen and clears otherGot.
 * Waits.until polls for work done on other threads, and the main looper is idled wherever delayed
 * UI work must run.
 */
package com.brivaren.spark.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.db.DbManager;
import com.brivaren.db.manager.MessageModelManager;
import com.brivaren.db.model.MessageModel;
import com.brivaren.helper.StandInRadio;
import com.brivaren.helper.blt.BlueSocketListener.BlueSocketStatus;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.ui.activity.PhotoViewerActivity;
import com.brivaren.spark.ui.activity.partner.WeatherActivity;
import com.brivaren.spark.ui.activity.personal.MyTrackActivity;
import com.brivaren.spark.ui.activity.personal.TrackDetailActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.adapter.ChatAdapter;
import com.brivaren.spark.ui.adapter.bean.ChatMessage;
import com.brivaren.spark.ui.dialog.ChatMessageDialog;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.dialog.TaskNoticeDialog;
import com.brivaren.spark.ui.service.TaskService;
import com.brivaren.spark.ui.widgets.RecordingButton;
import com.brivaren.spark.util.record.AudioUtil;
import com.brivaren.utils.ConvertUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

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

    /**
     * One server per test; both members' sign-ins, the task and every post go to it.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Parsed text frames the creator's socket receives, each with a userId and a message.
     * Copy-on-write because the OkHttp listener thread appends while the test thread scans.
     */
    private final List<JsonObject> otherGot = new CopyOnWriteArrayList<>();
    /**
     * Ids and tokens of both members, filled in setUp.
     */
    private String taskId, meId, otherId, otherToken, myToken;
    private WebSocket other;
    /**
     * Kept beside the activity so it can be paused, stopped and destroyed; reopen replaces both.
     */
    private ActivityController<TaskActivity> controller;
    private TaskActivity activity;

    /** The creator's call to the server, from the creator's own session. */
    private void asCreator(String path, Object... kv) {
        // The shared client sends whatever token is set, so the creator's is used for this one
        // request and the user's put back.
        OkHttpManager.get().setToken(otherToken);
        StubServerRule.post(Object.class, path, kv);
        OkHttpManager.get().setToken(myToken);
    }

    /**
     * Posts as whoever's token is current and returns the answer as a JSON object; kv are key,
     * value pairs, as the calls show.
     */
    private static JsonObject post(String path, Object... kv) {
        return StubServerRule.post(JsonObject.class, path, kv);
    }

    @Before
    public void setUp() throws Exception {
        // The location singleton outlives Robolectric's per-test application.
        java.lang.reflect.Field instance = ALocationManager.class.getDeclaredField("instance");
        // Setting the static field to null drops the instance left by an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        // The creator signs in first. Its token and id are read before the user's sign-in replaces
        // the token.
        server.signIn("13800000071");
        otherToken = OkHttpManager.get().getToken();
        otherId = post(HttpConstants.URL_GET_USERINFO).get("id").getAsString();
        // The start time lies in the past, so recording is allowed; one test later moves it into
        // the future to get a refusal.
        JsonObject task = post("api/activity/create", "name", "晨跑", "startTime", "2020-05-01T08:30");
        taskId = task.get("id").getAsString();
        // Now the app's user: joining uses the password the create call returned, and the profile
        // fetched afterwards becomes the app's current user.
        server.signIn("13800000072");
        myToken = OkHttpManager.get().getToken();
        post(HttpConstants.URL_JOIN_TASK, "passWord", task.get("passWord").getAsString());
        UserInfo me = StubServerRule.post(UserInfo.class, HttpConstants.URL_GET_USERINFO);
        meId = me.getId();
        SparkApplication.setUserInfo(me);
        // The creator's own socket for this task, addressed by task id and creator id, so it
        // receives what the user's screen sends.
        other = new OkHttpClient().newWebSocket(new Request.Builder().url(HttpConstants.webSocketUrl(taskId, otherId)).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        otherGot.add(new JsonParser().parse(text).getAsJsonObject());
                    }
                });
        // Location and storage permissions are granted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        reopen();
        // Loaded (detail, members) and on the websocket: the creator is told the user came online.
        Waits.until(() -> otherGets(3, meId) != null);
    }

    @After
    public void tearDown() {
        // Lets ButterKnife take clicks again in the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // Only a screen still alive is paused, stopped and destroyed; some tests already destroyed
        // it.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // cancel drops the creator's socket at once, without a close handshake.
        other.cancel();
    }

    /**
     * Scans the frames in arrival order and returns the inner message of the first one that has
     * messageType equal to type and sender userId equal to from, or null. Frames cleared by reopen
     * are no longer matched.
     */
    private JsonObject otherGets(int type, String from) {
        for (JsonObject o : otherGot) {
            JsonObject m = o.getAsJsonObject("message");
            if (m.get("messageType").getAsInt() == type && from.equals(o.get("userId").getAsString())) return m;
        }
        return null;
    }

    /**
     * Simulates one network fix with 5 m accuracy at the real wall-clock time. second sets elapsed
     * realtime, e.g. 10 gives 10 000 000 000 ns, which is how the tests space fixes apart.
     */
    private void feed(double lat, double lng, long second) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(second * 1_000_000_000L);
        LocationManager manager = (LocationManager) SparkApplication.getCtx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Runs the location callbacks queued on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any marker on the screen's map lies within 0.01° of the point on both axes, a coarse
     * match of about 1.1 km in latitude.
     */
    private boolean markerNear(double lat, double lng) {
        for (Marker m : ((MapView) activity.findViewById(R.id.map_view)).getMap().getMapScreenMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 0.01 && Math.abs(m.getPosition().longitude - lng) < 0.01) return true;
        }
        return false;
    }

    @Test
    public void locationsReachTheOtherMember() throws Exception {
        // The first fix the screen gets must reach the creator as a type 2 frame from the user.
        feed(30.25, 120.15, 1);
        Waits.until(() -> otherGets(2, meId) != null);
        JsonObject sent = otherGets(2, meId).getAsJsonObject("deviceLocation").getAsJsonObject("location");
        // Compared within 0.01°, not exactly, so the sent latitude need not match the fed one to
        // the last digit.
        assertEquals(30.25, sent.get("latitude").getAsDouble(), 0.01);

        // The creator's own location frame, carrying the task id, an altitude and a time far in
        // the future; the screen must then show a marker near its point.
        other.send("{\"messageType\":2,\"activityIds\":[\"" + taskId + "\"],\"deviceLocation\":{\"activityId\":\"" + taskId
                + "\",\"time\":\"" + "2099-01-01T00:00:00.000Z" + "\",\"location\":{\"latitude\":30.31,\"longitude\":120.22,\"altitude\":9}}}");
        Waits.until(() -> markerNear(30.31, 120.22));
    }

    /** The weather of the district the user is in: a fix in Hangzhou gives Hangzhou's forecast. */
    @Test
    public void weatherIsForThePlaceOfTheFix() throws Exception {
        // URL_WEATHER is a static field. It is pointed at the local server's default address and
        // port so the forecast request is answered there.
        HttpConstants.URL_WEATHER = String.format("http://%s:%s/v3/weather/weatherInfo", HttpConstants.DEFAULT_ADDRESS, HttpConstants.DEFAULT_PORT);
        feed(30.25, 120.15, 1);
        activity.findViewById(R.id.imgv_weather).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Built from the intent the weather button started, as the app would open it.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Polled, because the title only changes once the forecast has arrived.
        Waits.until(() -> "杭州市天气".equals(weather.getTitleText()));
    }

    /** From a first fix sent to the others, starts recording and waits for the first recorded point to be stored. */
    private void startRecording() throws Exception {
        feed(30.25, 120.15, 1);
        Waits.until(() -> otherGets(2, meId) != null);
        // Recording starts only after a fix has reached the creator.
        activity.findViewById(R.id.tv_start_record).performClick();
        // The first recorded point is reported 100 ms later on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // A stored track row whose team id is this task marks the recording as begun.
        Waits.until(() -> DbManager.getInstance().getTrackDao().loadAll().stream().anyMatch(t -> taskId.equals(t.getTeamId())));
    }

    @Test
    public void recordTrackIsStoredUploadedAndSummed() throws Exception {
        startRecording();
        // Starting a recording also starts TaskService.
        assertEquals(TaskService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Walked 33 m north, a fix 9 s on (the client reports every 8 s; the filter takes a move after a
        // real second); the task's timer reports it.
        Thread.sleep(1100);
        // 0.0003° of latitude at about 111 km per degree gives the 33 m, while elapsed time goes
        // from 1 s to 10 s.
        feed(30.2503, 120.15, 10);
        // Lets the timer fire with the new fix in place before recording stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.tv_stop_record).performClick();
        // Stopping asks for confirmation, and the latest dialog's confirm button ends the
        // recording.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Exactly one uploaded trail for the task, and the next line checks that its owner is the
        // user.
        Waits.until(() -> post("api/trail/getlist", "activityId", taskId).getAsJsonArray("items").size() == 1);
        assertEquals(meId, post("api/trail/getlist", "activityId", taskId).getAsJsonArray("items").get(0).getAsJsonObject().get("userId").getAsString());
        // The recorded point went out over the websocket as a recording point.
        assertTrue(otherGot.stream().anyMatch(o -> o.getAsJsonObject("message").has("deviceLocation")
                && o.getAsJsonObject("message").getAsJsonObject("deviceLocation").get("isRecording").getAsBoolean()));

        // My tracks → the track: its line runs from the first fix to the second, with a marker at each end.
        MyTrackActivity mine = Robolectric.buildActivity(MyTrackActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.list_view);
        // The list fills asynchronously; its first row is the only track, the one just uploaded.
        Waits.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_content).performClick();
        TrackDetailActivity detail = Robolectric.buildActivity(TrackDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        AMap map = ((MapView) detail.findViewById(R.id.map_view)).getMap();
        // The detail loads asynchronously: one polyline, and a marker at each end.
        Waits.until(() -> map.getPolylines().size() == 1 && map.getMapScreenMarkers().size() == 2);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        LatLng first = line.get(0), last = line.get(line.size() - 1);
        assertEquals(30.25, first.latitude, 0.01);
        // The line climbs 0.0003° from its first point to its last, matching the two fed fixes
        // within 1e-5.
        assertEquals(0.0003, last.latitude - first.latitude, 1e-5);
        List<LatLng> ends = new java.util.ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) ends.add(m.getPosition());
        // Both end markers sit exactly on the line's first and last points, compared with LatLng
        // equality.
        assertTrue(ends.contains(first) && ends.contains(last));
    }

    /** Recording at the destination clocks in, ends the recording and tells everyone. */
    @Test
    public void reachingTheDestinationClocksInAndEndsRecording() throws Exception {
        feed(30.25, 120.15, 1);
        // Waits until the manager has a current location to copy the destination from.
        Waits.until(() -> ALocationManager.get().getCurrentLocation() != null);
        // The destination lies where the app sees the user (GCJ-02).
        com.amap.api.location.AMapLocation here = ALocationManager.get().getCurrentLocation();
        // The destination takes that exact location at level 0, so the user is already there when
        // recording starts.
        JsonObject point = new JsonObject();
        point.addProperty("name", "山顶");
        point.addProperty("latitude", here.getLatitude());
        point.addProperty("longitude", here.getLongitude());
        point.addProperty("level", 0);
        com.google.gson.JsonArray points = new com.google.gson.JsonArray();
        points.add(point);
        // Only the creator edits the task. reopen then loads the new point, and the wait needs the
        // type 3 frame again because reopen cleared the list.
        asCreator("api/activity/update", "activityId", taskId, "activityPoints", points);
        reopen();
        Waits.until(() -> otherGets(3, meId) != null);

        activity.findViewById(R.id.tv_start_record).performClick();
        // A fix at the destination after recording has begun.
        feed(30.25, 120.15, 2);
        // The same 200 ms of looper time as in startRecording, covering the delayed first recorded
        // point.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The showing CommonDialog is the arrival notice whose title is checked next.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您已经抵达目的地", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // The stop button is hidden, so recording has ended.
        assertFalse(activity.findViewById(R.id.tv_stop_record).isShown());
        // The destination's server id comes from the task detail and is used to query its
        // clock-ins; the first clock-in must be the user's.
        String pointId = post("api/activity/getdetail", "activityId", taskId).getAsJsonArray("activityPoints").get(0).getAsJsonObject().get("id").getAsString();
        JsonObject clockIns = post("api/activity/getclockindetail", "activityId", taskId, "activityPointId", pointId);
        assertEquals(meId, clockIns.getAsJsonArray("items").get(0).getAsJsonObject().get("memberId").getAsString());
        // A stored chat message holding the arrival text is how the others are told.
        Waits.until(() -> stored().stream().anyMatch(c -> c != null && c.contains("到达终点")));
    }

    /**
     * Reads TaskActivity's taskManager, then that manager's wsModule, by reflection and asks
     * whether the SocketModule is running. A renamed field shows up as an AssertionError.
     */
    private boolean socketUp() {
        try {
            java.lang.reflect.Field manager = TaskActivity.class.getDeclaredField("taskManager");
            manager.setAccessible(true);
            java.lang.reflect.Field socket = com.brivaren.spark.manage.TaskManager.class.getDeclaredField("wsModule");
            socket.setAccessible(true);
            return ((com.brivaren.spark.manage.SocketModule) socket.get(manager.get(activity))).isRunning();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A point recorded while the network is gone is kept and uploaded once the socket is back. */
    @Test
    public void pointRecordedOfflineIsUploadedOnReconnect() throws Exception {
        startRecording();
        com.brivaren.db.dao.TrackDao tracks = DbManager.getInstance().getTrackDao();

        // Takes the network away. The active network info is saved and set to null, and the server
        // drops the user's sockets, until the screen's socket reports not running.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo up = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        server.get().dropSockets(meId);
        Waits.until(() -> !socketUp());
        // The task's timer reports the position: no socket, so it is kept as not uploaded.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        // Exactly one point is kept as not uploaded for this task.
        Waits.until(() -> tracks.getOfflineData(taskId).size() == 1);
        // Its create time is turned into the UTC text the server stores, to find it in the
        // position list later.
        String offlineAt = com.brivaren.spark.util.CommonUtils.parseTime2Utc(tracks.getOfflineData(taskId).get(0).getCreateTime());

        // Restores the saved network info.
        shadowOf(network).setActiveNetworkInfo(up);
        // Up to ten rounds of two looper seconds plus a 200 ms real pause, so both main-thread and
        // background work can reconnect and upload. The loop stops early once nothing is left
        // offline.
        for (int i = 0; i < 10 && !tracks.getOfflineData(taskId).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            Thread.sleep(200);
        }
        // The offline store must end empty, and the server's position list must contain the
        // offline point's time.
        Waits.until(() -> tracks.getOfflineData(taskId).isEmpty());
        JsonObject positions = post("api/position/getlist", "activityId", taskId, "userId", meId);
        assertTrue(positions.getAsJsonArray("items").toString().contains(offlineAt));
    }

    @Test
    public void removedByTheCreatorEndsTheScreen() throws Exception {
        // memberIds is an array holding only the user's id, sent through the creator's session.
        asCreator("api/activity/deletemember", "activityId", taskId, "memberIds", new String[]{meId});
        // The removed member is told so, and confirming ends the task screen.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // Only one character of the server's wording is checked.
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("移"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startMovedLaterByTheCreatorRefusesRecording() throws Exception {
        // Closes the screen before the start time moves into the future; reopen then loads the new
        // time.
        controller.pause().stop().destroy();
        asCreator("api/activity/update", "activityId", taskId, "startTime", "2099-05-01T08:30");
        reopen();
        Waits.until(() -> otherGets(3, meId) != null);
        activity.findViewById(R.id.tv_start_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is a toast, and the stop button stays hidden because no recording began.
        assertEquals("任务还未开始!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tv_stop_record).isShown());
    }

    /**
     * Returns the chat dialog once it is showing and its history request has been answered.
     */
    private ChatMessageDialog openChat() throws Exception {
        // ButterKnife takes one click per main-looper turn: click until the chat shows, no more.
        Waits.until(() -> {
            if (!(ShadowDialog.getLatestDialog() instanceof ChatMessageDialog && ShadowDialog.getLatestDialog().isShowing())) {
                // Clicks only while the dialog is not yet showing, so no further click follows the
                // one that opened it.
                activity.findViewById(R.id.imgv_chat_message).performClick();
            }
            return ShadowDialog.getLatestDialog() instanceof ChatMessageDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        ChatMessageDialog dialog = (ChatMessageDialog) ShadowDialog.getLatestDialog();
        // The chat's list is rebuilt from the database when its history request answers: wait for that first.
        Waits.until(() -> historyLoaded(dialog));
        return dialog;
    }

    /**
     * Reads the dialog's mChatMessageView and that view's isLoadChatData flag by reflection; true
     * means the history has been applied.
     */
    private static boolean historyLoaded(ChatMessageDialog dialog) {
        try {
            java.lang.reflect.Field view = ChatMessageDialog.class.getDeclaredField("mChatMessageView");
            view.setAccessible(true);
            java.lang.reflect.Field loaded = com.brivaren.spark.ui.view.ChatMessageView.class.getDeclaredField("isLoadChatData");
            loaded.setAccessible(true);
            return loaded.getBoolean(view.get(dialog));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The adapter behind the dialog's message list.
     */
    private static ChatAdapter adapter(ChatMessageDialog dialog) {
        return (ChatAdapter) ((RecyclerView) dialog.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** Taps a view of the adapter's row for the message, as the list shows it. */
    private static void tapRow(ChatMessageDialog dialog, int position, int viewId) {
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        ChatAdapter adapter = adapter(dialog);
        // A fresh holder is created and bound for the position instead of taken from the list's
        // layout, so a row that is not laid out can still be tapped.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(viewId).performClick();
    }

    /**
     * The nth stored message of the given type for the task, counted from 0 in the order the query
     * returns, or null.
     */
    private MessageModel storedOfType(int type, int nth) {
        return MessageModelManager.queryByActivityId(taskId).stream().filter(m -> m.getType() == type).skip(nth).findFirst().orElse(null);
    }

    /** Opens the task screen anew, closing the one that is open. */
    private void reopen() {
        // Destroys the current screen first, then clears the creator's frames, so waits after
        // reopening see only the new screen's traffic.
        if (activity != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        otherGot.clear();
        // taskId and taskName are the extras the screen opens with.
        controller = Robolectric.buildActivity(TaskActivity.class, new Intent()
                .putExtra("taskId", taskId).putExtra("taskName", "晨跑")).setup();
        activity = controller.get();
    }

    @Test
    public void chatTextGoesBothWays() throws Exception {
        ChatMessageDialog dialog = openChat();
        // Tapped before the edit field and send button are used.
        dialog.findViewById(R.id.img_chat_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = dialog.findViewById(R.id.edt_input);
        input.setText("   ");
        // Three spaces keep send disabled, so whitespace-only text counts as blank.
        assertFalse("blank text can't be sent", dialog.findViewById(R.id.img_chat_send).isEnabled());
        input.setText("出发了");
        // The phone's clock agrees with the server's (the task's correction is whole seconds), and the text
        // goes early in a second, so that the reply the server stamps just after it falls in the same second.
        SparkApplication.setSystemTimeFix(0);
        while (Instant.now().toEpochMilli() % 1000 < 20 || Instant.now().toEpochMilli() % 1000 > 200) Thread.sleep(2);
        dialog.findViewById(R.id.img_chat_send).performClick();
        Waits.until(() -> otherGets(0, meId) != null);
        assertEquals("出发了", otherGets(0, meId).get("textMessage").getAsString());

        // A text reply from the creator that carries no id.
        other.send("{\"messageType\":0,\"textMessage\":\"收到\"}");
        Waits.until(() -> stored().contains("收到"));
        // The stored chat, in time order, keeps the order they were sent in.
        List<String> chat = stored();
        // The stored contents are compared by index: the sent text must come before the reply.
        assertTrue(chat.contains("出发了") && chat.indexOf("出发了") < chat.indexOf("收到"));
        ChatAdapter adapter = adapter(dialog);
        // The last two adapter rows are the reply and, just above it, the sent text.
        assertEquals("收到", adapter.getItem(adapter.getItemCount() - 1).getContent());
        assertEquals("出发了", adapter.getItem(adapter.getItemCount() - 2).getContent());

        // The close button dismisses the dialog.
        dialog.findViewById(R.id.imgv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chatPictureGoesBothWaysAndOpensInTheViewer() throws Exception {
        ChatMessageDialog dialog = openChat();
        // Opens the picker; the pick is then delivered through the static listener below.
        dialog.findViewById(R.id.img_chat_picture).performClick();
        // The gallery hands back the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "summit.png");
        // A blank 640×480 PNG in the cache directory, so its size can be checked in the URL.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getAbsolutePath());
        // Hands the pick over as the gallery would, with one item.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        // Compressed, uploaded, and sent as an image frame with its size.
        Waits.until(() -> otherGets(7, meId) != null);
        String url = otherGets(7, meId).get("imageUrl").getAsString();
        // The url is a /files/ path with width 640 and height 480 as query parameters.
        assertTrue(url, url.startsWith("/files/") && url.contains("?wid=640&hei=480"));
        // Strips the query to fetch the uploaded file itself, which must not be empty.
        Request fetch = new Request.Builder().url(HttpConstants.imgUrl(url.substring(0, url.indexOf('?')))).build();
        assertTrue(new OkHttpClient().newCall(fetch).execute().body().bytes().length > 0);

        // A picture from the creator, with a fixed id and path.
        other.send("{\"messageType\":7,\"id\":\"p1\",\"imageUrl\":\"/files/ab/lake.png\"}");
        Waits.until(() -> stored().contains("/files/ab/lake.png"));
        ChatAdapter adapter = adapter(dialog);
        // The received picture is the last row, with type 9.
        assertEquals(9, adapter.getItem(adapter.getItemCount() - 1).getType());
        // Tapping its image opens PhotoViewerActivity with the full URL that imgUrl builds.
        tapRow(dialog, adapter.getItemCount() - 1, R.id.img_picture_message);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(HttpConstants.imgUrl("/files/ab/lake.png"), viewer.getStringExtra("imgUrl"));
    }

    /**
     * Fixed bytes sent as voice content; saved files are compared with them byte for byte.
     */
    private static final byte[] WAV = "RIFF$\0\0\0WAVEfmt voice".getBytes(StandardCharsets.US_ASCII);

    /**
     * A type 1 frame from the creator with the given id, a duration of 1 and the WAV bytes in
     * Base64.
     */
    private void otherSpeaks(String id) {
        other.send("{\"messageType\":1,\"id\":\"" + id + "\",\"voiceMessage\":{\"duration\":1,\"voice\":\""
                + Base64.getEncoder().encodeToString(WAV) + "\"}}");
    }

    /** Received voices are saved and played one after another; text left unread lights the dot. */
    @Test
    public void receivedVoicesAutoplayInTurnAndTextMarksUnread() throws Exception {
        // Every media source is reported as 1000 ms long, so a played voice ends after one second
        // of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        otherSpeaks("v1");
        // Waits for the first stored voice, stored as type 2, to reach flag 2; its saved file must
        // equal WAV.
        Waits.until(() -> storedOfType(2, 0) != null && storedOfType(2, 0).getFlag() == 2);
        assertArrayEquals(WAV, Files.readAllBytes(new File(storedOfType(2, 0).getContent()).toPath()));
        // Autoplay took the voice: no unread dot; a text lights it until the chat is opened.
        assertFalse(activity.findViewById(R.id.view_voice_tag).isShown());
        other.send("{\"messageType\":0,\"id\":\"t1\",\"textMessage\":\"看到了吗\"}");
        Waits.until(() -> stored().contains("看到了吗"));
        // An unread text lights the dot, and opening the chat below clears it.
        assertTrue(activity.findViewById(R.id.view_voice_tag).isShown());
        ChatAdapter adapter = adapter(openChat());
        assertFalse(activity.findViewById(R.id.view_voice_tag).isShown());

        otherSpeaks("v2");
        Waits.until(() -> adapter.getItem(adapter.getItemCount() - 1).getType() == 2);
        ChatMessage second = adapter.getItem(adapter.getItemCount() - 1);
        // While the first voice still plays, the second has flag 1.
        assertEquals("waits while the first plays", 1, second.getFlag());
        // 1100 ms of looper time passes the first voice's 1000 ms, so playing moves to the second,
        // which then has flag 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("the next received voice follows", second, adapter.getPlayingChatMessage());
        assertEquals(2, second.getFlag());
    }

    /** A microphone (allowed) that hears two seconds of steady sound, then nothing. */
    private static void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A one-element array so the anonymous class can count down.
        int[] left = {16000};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Returns at most what is left, e.g. a 4096-sample read with 16000 left fills 4096
                // and leaves 11904.
                int n = Math.min(size, left[0]);
                java.util.Arrays.fill(data, offset, offset + n, (short) 9000);
                left[0] -= n;
                return n;
            }
        });
    }

    /** Holds the talk button for over a second (the length is taken from the clock) over a steady microphone. */
    private static void talk(ChatMessageDialog dialog) throws InterruptedException {
        microphone();
        RecordingButton talk = dialog.findViewById(R.id.btn_speak);
        talk.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Lets the press start recording on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Real time over one second, since the recorded length comes from the clock.
        Thread.sleep(1300);
        talk.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void heldTalkGoesOutAsVoice() throws Exception {
        talk(openChat());
        Waits.until(() -> otherGets(1, meId) != null);
        JsonObject voice = otherGets(1, meId).getAsJsonObject("voiceMessage");
        // The frame's duration is at least 1 and its voice decodes to bytes starting RIFF; a
        // stored message ending in .aac stays on the phone.
        assertTrue(voice.get("duration").getAsInt() >= 1);
        byte[] wav = Base64.getDecoder().decode(voice.get("voice").getAsString());
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertTrue(stored().stream().anyMatch(c -> c != null && c.endsWith(".aac")));
    }

    /** In broadcast mode the talk goes out through the paired radio (press and release of its PTT), not to the server. */
    @Test
    public void broadcastTalkKeysTheRadioInsteadOfTheServer() throws Exception {
        // A bonded classic Bluetooth device, with a StandInRadio started on it.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        StandInRadio radio = new StandInRadio(device, new byte[85]);
        radio.start();
        List<BlueSocketStatus> statuses = new CopyOnWriteArrayList<>();
        // Status callbacks are collected, and chat opens only after CONNECTED has been seen.
        BluetoothCommHelper.get().classicConnect(device, (status, d) -> statuses.add(status));
        try {
            Waits.until(() -> statuses.contains(BlueSocketStatus.CONNECTED));
            ChatMessageDialog dialog = openChat();
            // Switches the chat to broadcast mode before talking.
            dialog.findViewById(R.id.cb_voice_setting).performClick();
            talk(dialog);
            // Two frames reach the radio: 0xA6 with 0 first, then 0xA6 with 1.
            Waits.until(() -> radio.received.size() >= 2);
            assertArrayEquals(new byte[]{(byte) 0xA6, 0}, radio.received.get(0));
            assertArrayEquals(new byte[]{(byte) 0xA6, 1}, radio.received.get(1));
            ChatAdapter adapter = adapter(dialog);
            Waits.until(() -> adapter.getItem(adapter.getItemCount() - 1).getType() == 2);
            // The talk shows as the last row with origin 1, and no type 1 frame reached the
            // creator.
            assertEquals(1, adapter.getItem(adapter.getItemCount() - 1).getOrigin());
            assertEquals(null, otherGets(1, meId));
        } finally {
            // Disconnects and stops the radio thread even when an assert fails.
            BluetoothCommHelper.get().classicDisconnect();
            radio.interrupt();
        }
    }

    /** A radio user talks: the radio asks for an SCO recording, which ends as their voice in the chat. */
    @Test
    public void radioTalkIsRecordedOverScoAsTheRadioUsersVoice() throws Exception {
        // A new radio link is set up first for this test.
        StandInRadio.freshLink();
        microphone();
        // The radio's audio link is up.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        AudioManager audio = AudioUtil.INSTANCE.getAudioManager();
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        ChatAdapter adapter = adapter(openChat());
        // A five-byte payload: the first four bytes are intToByte(4242), and the fifth is 1 here
        // and 0 to end.
        byte[] talking = new byte[5];
        System.arraycopy(ConvertUtil.intToByte(4242), 0, talking, 0, 4);
        talking[4] = 1;
        // Fed to McuHandle as a 0xB0 frame; once the looper idles, SCO must be on.
        McuHandle.getInstance().fillRawData(StandInRadio.frame(0xB0, talking));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isBluetoothScoOn());
        // Reports SCO audio connected through the system broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // While receiving, the last row has type 10.
        assertEquals("receiving shows last", 10, adapter.getItem(adapter.getItemCount() - 1).getType());
        // Over a second of real time, so the recording lasts at least one second.
        Thread.sleep(1300);
        talking[4] = 0;
        McuHandle.getInstance().fillRawData(StandInRadio.frame(0xB0, talking));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        // After the end frame and the SCO disconnect, the last row becomes a type 2 voice.
        Waits.until(() -> adapter.getItemCount() > 0 && adapter.getItem(adapter.getItemCount() - 1).getType() == 2);
        ChatMessage voice = adapter.getItem(adapter.getItemCount() - 1);
        // The sender is named from the id 4242, and the file holds more than 500 bytes.
        assertEquals("设备用户4242", voice.getUserInfo().getName());
        assertTrue(voice.getSeconds() >= 1);
        assertTrue(new File(voice.getContent()).length() > 500);
    }

    @Test
    public void historySinceTheLastSyncIsLoadedAndItsVoiceFetchedOnTap() throws Exception {
        // Closes the screen so the next two messages reach only the server and must come back as
        // history.
        controller.pause().stop().destroy();
        other.send("{\"messageType\":0,\"id\":\"h1\",\"textMessage\":\"先走一步\"}");
        otherSpeaks("h2");
        // Polls the server's message list until both are counted.
        Waits.until(() -> post("api/chat/getmessagelist", "activityId", taskId, "beginTime", "2000-01-01T00:00:00.000Z",
                "skipCount", 0, "maxResultCount", 10).get("totalCount").getAsInt() == 2);
        reopen();
        Waits.until(() -> stored().contains("先走一步") && storedOfType(2, 0) != null);
        // After reopening, the history voice is stored with a .dat path.
        assertTrue(storedOfType(2, 0).getContent().endsWith(".dat"));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatMessageDialog dialog = openChat();
        ChatAdapter adapter = adapter(dialog);
        int voice = adapter.getItemCount() - 1;
        assertEquals(2, adapter.getItem(voice).getType());
        // Tapping the voice row plays it, and its file then holds the WAV bytes.
        tapRow(dialog, voice, R.id.layout_item);
        Waits.until(() -> adapter.getItem(voice) == adapter.getPlayingChatMessage());
        assertArrayEquals(WAV, Files.readAllBytes(new File(adapter.getItem(voice).getContent()).toPath()));
    }

    /** A history of more than one page (1000 messages) is loaded whole. */
    @Test
    public void historyOfMoreThanOnePageIsLoadedWhole() throws Exception {
        controller.pause().stop().destroy();
        // 1001 texts numbered 0 to 1000, one more than a page of 1000.
        for (int i = 0; i < 1001; i++) other.send("{\"messageType\":0,\"id\":\"page" + i + "\",\"textMessage\":\"第" + i + "条\"}");
        Waits.until(() -> post("api/chat/getmessagelist", "activityId", taskId, "beginTime", "2000-01-01T00:00:00.000Z",
                "skipCount", 0, "maxResultCount", 1).get("totalCount").getAsInt() == 1001);
        reopen();
        // Number 1000 is the last one, so its presence means the next page was fetched too.
        Waits.until(() -> stored().contains("第1000条"));
    }

    /** The destination tapped before the phone has any fix opens with its distance unknown. */
    @Test
    public void destinationTappedBeforeAnyFixOpensWithoutDistance() throws Exception {
        // The destination is set without any fed fix.
        JsonObject point = new JsonObject();
        point.addProperty("name", "山顶");
        point.addProperty("latitude", 30.25);
        point.addProperty("longitude", 120.15);
        point.addProperty("level", 0);
        com.google.gson.JsonArray points = new com.google.gson.JsonArray();
        points.add(point);
        asCreator("api/activity/update", "activityId", taskId, "activityPoints", points);
        reopen();
        Waits.until(() -> markerNear(30.25, 120.15));
        MapView mapView = activity.findViewById(R.id.map_view);
        AMap map = mapView.getMap();
        LatLng target = null;
        for (Marker m : map.getMapScreenMarkers()) if (Math.abs(m.getPosition().latitude - 30.25) < 0.01) target = m.getPosition();
        // Gives the map a 400×400 size, centres it on the marker and zooms to 19, so the projected
        // point lands on the marker.
        mapView.layout(0, 0, 400, 400);
        map.moveCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(target));
        map.moveCamera(com.amap.api.maps.CameraUpdateFactory.zoomTo(19));
        // The marker's pixel position, where the down and up events are sent.
        android.graphics.Point at = map.getProjection().toScreenLocation(target);
        long t = android.os.SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // With no fix yet, the dialog's description starts with the unknown-distance text.
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc)).getText().toString()
                .startsWith("距我距离未知"));
    }

    /** A time row goes before a message more than five minutes after the one above it. */
    @Test
    public void timeRowSeparatesMessagesOverFiveMinutesApart() throws Exception {
        ChatMessageDialog dialog = openChat();
        // A day ahead of now, so these three are later than any listed message and fill the last
        // rows.
        long start = System.currentTimeMillis() + 24 * 3600_000L;
        // Gaps of exactly 300 000 ms, then 300 001 ms. Only the second exceeds five minutes,
        // giving time, message, message, time, message, i.e. 5, 1, 1, 5, 1.
        for (long at : new long[]{start, start + 300_000, start + 600_001}) {
            ChatMessage message = new ChatMessage();
            message.setType(1);
            message.setContent("at " + at);
            message.setUserInfo(SparkApplication.getUserInfo());
            message.setTime(at);
            // Delivered straight to the activity as a received chat message.
            activity.onRecvChatMessage(message);
        }
        ChatAdapter adapter = adapter(dialog);
        int n = adapter.getItemCount();
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) types[i] = adapter.getItem(n - 5 + i).getType();
        assertArrayEquals(new int[]{5, 1, 1, 5, 1}, types);
    }

    @Test
    public void taskEquipmentOpensFromTheChat() throws Exception {
        ChatMessageDialog dialog = openChat();
        dialog.findViewById(R.id.tv_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no equipment, the button only shows a toast.
        assertEquals("未添加装备", ShadowToast.getTextOfLatestToast());

        JsonObject tent = new JsonObject();
        tent.addProperty("equipmentId", "e1");
        tent.addProperty("equipmentName", "帐篷");
        com.google.gson.JsonArray equipments = new com.google.gson.JsonArray();
        equipments.add(tent);
        // One item added by the creator, then a reopen so the screen loads it.
        asCreator("api/activity/update", "activityId", taskId, "activityEquipments", equipments);
        reopen();
        dialog = openChat();
        dialog.findViewById(R.id.tv_equipment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.brivaren.spark.ui.activity.personal.EquipmentActivity.class.getName(), list.getComponent().getClassName());
        // The list comes as the equipment_list parcelable extra, and its first item carries the
        // tent's name.
        java.util.ArrayList<com.brivaren.spark.pojo.EquipmentInfo> shown = list.getParcelableArrayListExtra("equipment_list");
        assertEquals("帐篷", shown.get(0).getName());
    }

    /** Members only read the notice; a manager edits it (an empty one is refused) and the description. */
    @Test
    public void noticeIsReadByMembersAndEditedByTheCreator() throws Exception {
        ChatMessageDialog dialog = openChat();
        dialog.findViewById(R.id.tv_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No notice yet, so only a toast.
        assertEquals("未发布群公告", ShadowToast.getTextOfLatestToast());

        asCreator("api/activity/updatenotice", "activityId", taskId, "notice", "七点集合");
        // The notice arrives as a stored chat message, and tapping then shows it in a
        // CommonDialog.
        Waits.until(() -> stored().contains("七点集合"));
        dialog.findViewById(R.id.tv_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog shown = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("七点集合", ((android.widget.TextView) shown.findViewById(R.id.tv_content)).getText().toString());

        // Switches to the creator's token and profile and reopens, so the notice now opens in the
        // editor.
        OkHttpManager.get().setToken(otherToken);
        SparkApplication.setUserInfo(StubServerRule.post(UserInfo.class, HttpConstants.URL_GET_USERINFO));
        reopen();
        dialog = openChat();
        dialog.findViewById(R.id.tv_notice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TaskNoticeDialog editor = (TaskNoticeDialog) ShadowDialog.getLatestDialog();
        EditText input = editor.findViewById(R.id.edt_input);
        assertEquals("七点集合", input.getText().toString());
        // An empty notice is refused with a toast while the editor stays open.
        input.setText("");
        editor.findViewById(R.id.btn_confirm).performClick();
        assertEquals("群公告不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("八点集合");
        editor.findViewById(R.id.btn_confirm).performClick();
        // Polls the server until the notice changes; the editor has closed by then.
        Waits.until(() -> "八点集合".equals(post("api/activity/getdetail", "activityId", taskId).get("notice").getAsString()));
        assertFalse(editor.isShowing());

        dialog.findViewById(R.id.tv_task_desc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TaskNoticeDialog description = (TaskNoticeDialog) ShadowDialog.getLatestDialog();
        ((EditText) description.findViewById(R.id.edt_input)).setText("沿河跑十公里");
        description.findViewById(R.id.btn_confirm).performClick();
        // String.valueOf of the JSON element keeps its quotes, hence the quoted comparison; the
        // notice set above stays as it was.
        Waits.until(() -> "\"沿河跑十公里\"".equals(String.valueOf(post("api/activity/getdetail", "activityId", taskId).get("explain"))));
        assertEquals("八点集合", post("api/activity/getdetail", "activityId", taskId).get("notice").getAsString());
    }

    /**
     * Contents of every message stored for the task, in query order, null contents included.
     */
    private List<String> stored() {
        List<String> out = new java.util.ArrayList<>();
        for (MessageModel m : MessageModelManager.queryByActivityId(taskId)) out.add(m.getContent());
        return out;
    }
}
