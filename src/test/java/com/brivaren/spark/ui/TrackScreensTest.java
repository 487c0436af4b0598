/*
 * Tests the track list and the track detail screens against the stub server after signing in. The
 * static helpers post straight to the stub API through OkHttpManager.postDirect, seeding tasks,
 * tracks, positions and marks before any screen opens. The list test pages through 17 tracks and
 * deletes the newest one. The detail tests check the polylines, markers and summary for server
 * data and for a TrackInfo handed over whole. The last test checks that a detail screen closed
 * early ignores late replies. Waits.until conditions stand in for the asynchronous server answers.
 */
package com.brivaren.spark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.db.DbManager;
import com.brivaren.db.model.TrackModel;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.TrackInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.activity.personal.MyTrackActivity;
import com.brivaren.spark.ui.activity.personal.TrackDetailActivity;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My tracks page by page to the end and delete one on the server and in the local database; a
 * track's detail draws one line per point group, its ends and marks, and its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        // Signing in runs before every test, so the seeding posts and the "oneSelf" lists belong
        // to this session's user.
        server.signIn("13800000061");
    }

    private static JsonObject post(String path, Object parameters) {
        // Parses the reply into a JsonObject for tests that need a field from it, such as a
        // created id.
        return GsonUtil.json2Obj(OkHttpManager.get().postDirect(path, new RequestObject<>(parameters)), JsonObject.class);
    }

    private static Map<String, Object> map(Object... kv) {
        // Takes alternating key, value arguments, and a repeated key keeps its last value. An odd
        // count throws at kv[i + 1], and a non-String key throws ClassCastException.
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A task with the signed-in user's saved track in it; gives the task id. */
    private static String taskWithTrack(String name) {
        // The task is created first because the saved trail refers to it through activityId. The
        // trail values feed the detail summary: "01:00:00", 5000 shown as "5.0KM", and 12.5 as
        // "12.5米".
        String task = post("api/activity/create", map("name", name)).get("id").getAsString();
        OkHttpManager.get().postDirect("api/trail/save", new RequestObject<>(map("activityId", task, "name", name,
                "type", "0", "totalTime", "01:00:00", "totalMileage", 5000, "totalClimb", 12.5, "fastestSpeed", 2.5)));
        return task;
    }

    private static String me() {
        // Reads userId from the first item of the user's own track list. At least one track must
        // already be saved, or get(0) fails, so tests call this only after taskWithTrack.
        String list = OkHttpManager.get().postDirect("api/trail/getlist", new RequestObject<>(map("oneSelf", true, "maxResultCount", 1)));
        return GsonUtil.json2Obj(list, JsonObject.class).getAsJsonArray("items").get(0).getAsJsonObject().get("userId").getAsString();
    }

    private static String lastTrailId() {
        // Makes the same one-item request but returns the item's id. The tests rely on that first
        // item being the newest track.
        return GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/trail/getlist", new RequestObject<>(map("oneSelf", true, "maxResultCount", 1))),
                JsonObject.class).getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
    }

    private static void drag(View view, float fromY, float toY) {
        // Sends down, two moves (through the midpoint) and up at x 100. All events share downTime
        // t and are spaced 10 ms apart. Going from 300 to 60 is an upward pull, which asks the
        // list for more at its end.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void myTracksPageToTheEndAndSwipeDelete() throws Exception {
        List<String> tasks = new ArrayList<>();
        // The first load shows only 16 rows, which leaves the 17th for the load-more pull.
        for (int i = 1; i <= 17; i++) tasks.add(taskWithTrack("轨迹" + i));
        UserInfo user = new UserInfo();
        // The local user takes the server's id, so local database queries by user id match the
        // seeded rows.
        user.setId(me());
        SparkApplication.setUserInfo(user);
        // Points recorded on this phone for the newest track's task and for another task.
        DbManager.getInstance().getTrackDao().insert(new TrackModel("t1", user.getId(), tasks.get(16), 5, 30.25, 120.15, 10, 1, 0, 1, 0));
        DbManager.getInstance().getTrackDao().insert(new TrackModel("t2", user.getId(), tasks.get(0), 5, 30.25, 120.15, 10, 1, 0, 1, 0));

        MyTrackActivity activity = Robolectric.buildActivity(MyTrackActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        Waits.until(() -> list.getAdapter().getItemCount() == 16);

        // Pulling up at the end of the list loads the last track, and then there is no more.
        list.scrollToPosition(15);
        Waits.until(() -> !list.canScrollVertically(1));
        drag(refresh, 300, 60);
        Waits.until(() -> list.getAdapter().getItemCount() == 17);
        // Once all 17 are loaded there is no more data, so a second pull leaves the layout idle
        // rather than loading.
        drag(refresh, 300, 60);
        assertFalse(refresh.isLoading());

        list.scrollToPosition(0);
        Waits.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("轨迹17", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Deleting row 0 removes the newest track from the server and the list. It also removes
        // only its task's local points, as the two row counts below show.
        row.findViewById(R.id.btn_delete).performClick();
        Waits.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 16);
        Waits.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("轨迹16", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, DbManager.getInstance().getTrackDao().getUserData(tasks.get(16), user.getId()).size());
        assertEquals(1, DbManager.getInstance().getTrackDao().getUserData(tasks.get(0), user.getId()).size());
    }

    @Test
    public void trackDetailDrawsOneLinePerGroupWithEndsMarksAndSummary() throws Exception {
        String task = taskWithTrack("西湖徒步");
        String me = me();
        List<Object> points = new ArrayList<>();
        // Each row holds latitude, longitude and group id. Groups 1 and 2 have 3 and 2 points, so
        // two polylines of 3 and 2 points are expected.
        double[][] p = {{30.250, 120.140, 1}, {30.251, 120.141, 1}, {30.252, 120.142, 1}, {30.260, 120.150, 2}, {30.261, 120.151, 2}};
        for (int i = 0; i < p.length; i++) {
            // Index i becomes the last digit of the seconds, so times rise with i. This holds for
            // up to ten points only.
            points.add(map("activityId", task, "userId", me, "latitude", p[i][0], "longitude", p[i][1], "altitude", 10,
                    "groupId", (int) p[i][2], "time", "2024-05-01 08:00:0" + i));
        }
        OkHttpManager.get().postDirect("api/position/upload", new RequestObject<>(points));
        // A single mark, placed between the two groups.
        post("api/mark/add", map("activityId", task, "latitude", 30.255, "longitude", 120.145, "altitude", 20, "markName", "观景台"));
        String trailId = lastTrailId();

        // toActivity starts the detail intent from a plain host activity. getNextStartedActivity
        // captures that intent so the real detail activity is built with the same extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackDetailActivity.toActivity(host, "西湖徒步", trailId, task, me);
        TrackDetailActivity activity = Robolectric.buildActivity(TrackDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        MapView mapView = activity.findViewById(R.id.map_view);
        AMap map = mapView.getMap();
        // Three markers means the track's two ends plus the mark, matching the two end markers in
        // the whole-track test.
        Waits.until(() -> map.getPolylines().size() == 2 && map.getMapScreenMarkers().size() == 3
                && !((TextView) activity.findViewById(R.id.tv_time)).getText().toString().isEmpty());

        List<Polyline> lines = map.getPolylines();
        assertEquals(3, lines.get(0).getPoints().size());
        assertEquals(2, lines.get(1).getPoints().size());
        assertEquals(30.261, lines.get(1).getPoints().get(1).latitude, 1e-9);
        assertEquals("01:00:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("5.0KM", ((TextView) activity.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("12.5米", ((TextView) activity.findViewById(R.id.tv_sum_altitude)).getText().toString());
        // The average is 5000 m over 01:00:00, which is 5.0 km/h.
        assertEquals("5.0KM/h", ((TextView) activity.findViewById(R.id.tv_speed)).getText().toString());
        // The fastest speed of 2.5 m/s times 3.6 gives 9.0 km/h, and it is shown in the
        // tv_altitude view.
        assertEquals("9.0KM/h", ((TextView) activity.findViewById(R.id.tv_altitude)).getText().toString());

        // Tapping the mark shows what was marked there.
        Marker mark = null;
        // Keeps the last marker whose getObject() is non-null and treats it as the mark.
        for (Marker m : map.getMapScreenMarkers()) if (m.getObject() != null) mark = m;
        // The view needs a size before the projection can map the mark to pixels. Centring on the
        // mark at zoom 19 puts it on screen, where the tap is sent.
        mapView.layout(0, 0, 400, 400);
        map.moveCamera(CameraUpdateFactory.changeLatLng(mark.getPosition()));
        map.moveCamera(CameraUpdateFactory.zoomTo(19));
        Point at = map.getProjection().toScreenLocation(mark.getPosition());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("观景台", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void trackHandedOverWholeIsDrawnAsItIs() {
        // The JSON key "postion" is spelled as TrackInfo reads it. Two points are given and no
        // server call is made.
        TrackInfo track = GsonUtil.json2Obj("{\"postion\":[{\"latitude\":30.25,\"longitude\":120.14},{\"latitude\":30.26,\"longitude\":120.15}]}",
                TrackInfo.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackDetailActivity.toActivity(host, track);
        TrackDetailActivity activity = Robolectric.buildActivity(TrackDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        // One line from the two points, plus a marker at each end.
        assertEquals(1, map.getPolylines().size());
        assertEquals(30.26, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);
        assertEquals(2, map.getMapScreenMarkers().size());
    }

    /** A track detail closed before its answers arrive draws nothing from them. */
    @Test
    public void closedTrackDetailDrawsNothingThatArrivesLater() throws Exception {
        String task = taskWithTrack("西湖徒步");
        String me = me();
        OkHttpManager.get().postDirect("api/position/upload", new RequestObject<>(java.util.Collections.singletonList(map("activityId", task,
                "userId", me, "latitude", 30.25, "longitude", 120.14, "altitude", 10, "groupId", 1, "time", "2024-05-01 08:00:00"))));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackDetailActivity.toActivity(host, "西湖徒步", lastTrailId(), task, me);
        // Only create() runs before destroy(), so replies to the requests started during create
        // arrive after the activity is gone.
        ActivityController<TrackDetailActivity> controller = Robolectric.buildActivity(TrackDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).create();
        AMap map = ((MapView) controller.get().findViewById(R.id.map_view)).getMap();
        controller.destroy();
        // A hundred rounds of idle plus 10 ms of sleep, about a second, give the replies time to
        // arrive and their posted callbacks time to run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(((TextView) controller.get().findViewById(R.id.tv_time)).getText().toString().isEmpty());
    }
}
