package com.brivaren.spark.ui.team;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskCreateRequest;
import com.brivaren.spark.http.request.TrackSaveRequest;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.TeamMarkInfo;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.activity.partner.WeatherActivity;
import com.brivaren.spark.ui.activity.team.TeamDataActivity;
import com.brivaren.spark.ui.activity.team.TeamMarkActivity;
import com.brivaren.spark.ui.ext.TaskApi;

import io.reactivex.rxjava3.core.Observable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The task's side screens against the stand-in server: team data, photo mark, weather.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    static <T> T await(Observable<T> call) throws Exception {
        // Values and errors share one reference so a single wait covers both outcomes; RxJava
        // never emits null, so non-null means the call answered. A later item would overwrite the
        // first, so this suits calls that emit one result.
        AtomicReference<Object> out = new AtomicReference<>();
        call.subscribe(out::set, out::set);
        Waits.until(() -> out.get() != null);
        // An error fails the test as an AssertionError with the error as its cause.
        if (out.get() instanceof Throwable) throw new AssertionError(out.get());
        return (T) out.get();
    }

    /** Signs in and makes the phone's user the app's own, as Login does. */
    static UserInfo login(StubServerRule server, String phone) {
        server.signIn(phone);
        // The profile post goes out through the same shared client right after signing in, and the
        // returned user becomes SparkApplication's current user, which the screens read.
        UserInfo user = GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/profile/get", null), UserInfo.class);
        SparkApplication.setUserInfo(user);
        return user;
    }

    /**
     * Shortcut bound to this class's own server rule.
     */
    UserInfo login(String phone) {
        return login(server, phone);
    }

    /** The task's data as the task screen loads it: detail, then members with their roles. */
    static TaskData load(String taskId) throws Exception {
        // The members come from a second call after the detail, each added to the same TaskData,
        // so a test that changes membership must call load again to see it.
        TaskData data = new TaskData();
        data.init(await(TaskApi.getTaskDetail(taskId)));
        for (TaskUser user : await(TaskApi.getTaskUserList(taskId, 0, null))) data.setUser(user);
        return data;
    }

    static TaskDetailInfo createTask() {
        TaskCreateRequest request = new TaskCreateRequest();
        request.setName("T");
        request.setParticipateMission(true);
        // The returned detail carries the id and the passwords that the join calls use.
        return GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/activity/create", new RequestObject<>(request)), TaskDetailInfo.class);
    }

    /**
     * Saves one track for the current user on the task. Type "1" is the source the team data
     * screen shows as 高德地图; mileage goes in metres and fastest speed in m/s, which the screen
     * converts.
     */
    private static void saveTrack(String taskId, float mileage, String time, float fastest, float climb) {
        TrackSaveRequest track = new TrackSaveRequest();
        track.setActivityId(taskId);
        track.setType("1");
        track.setTotalMileage(mileage);
        track.setTotalTime(time);
        track.setFastestSpeed(fastest);
        track.setTotalClimb(climb);
        OkHttpManager.get().postDirect("api/trail/save", new RequestObject<>(track));
    }

    /** The intent a screen's toActivity starts from the task screen (here a plain host). */
    static Intent started(java.util.function.Consumer<Activity> toActivity) {
        // The shadow records the intent toActivity starts instead of launching it, so the test
        // builds the real screen from exactly that intent and its extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        toActivity.accept(host);
        return shadowOf(host).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void teamDataShowsEachMembersTrackStatistics() throws Exception {
        // The creator signs in first so the task and the longer track are theirs.
        login("13800000071");
        TaskDetailInfo task = createTask();
        saveTrack(task.getId(), 12345, "01:02:05", 5, 321);
        // A second user joins with the task's password and saves a shorter track.
        login("13800000072");
        OkHttpManager.get().postDirect("api/activity/join", new RequestObject<>(Collections.singletonMap("passWord", task.getPassWord())));
        saveTrack(task.getId(), 2000, "00:10:00", 2, 10);
        // Back to the creator, so the app user, and the row shown first, is the creator's.
        UserInfo me = login("13800000071");

        // Then the members' track summaries, as the task screen adds them.
        TaskData data = load(task.getId());
        for (TrackSummaryInfo summary : await(TaskApi.getTrackSummaryList(task.getId()))) {
            // Each summary is attached to its member in TaskData; this relies on every summary's
            // user being among the members just loaded.
            data.getUserInfo(summary.getUserId()).setTrackSummary(summary);
        }
        Intent intent = started(host -> TeamDataActivity.toActivity(host, data));
        TeamDataActivity activity = Robolectric.buildActivity(TeamDataActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out give the list a size so it binds and attaches its rows; before
        // layout a RecyclerView has no children and getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        // The own row first: km, h:m:s, km/h from m/s, climb, source 1 (高德地图).
        View mine = list.getChildAt(0);
        assertEquals(me.getSelfName(), text(mine, R.id.tv_name));
        // 12345 m shows as 12.35 km, 5 m/s times 3.6 is 18.00 km/h, and the average is 12.345 km
        // over 01:02:05 (3725 s, about 1.0347 h), which is 11.93 km/h.
        assertEquals("12.35", text(mine, R.id.tv_distance));
        assertEquals("01:02:05", text(mine, R.id.tv_time));
        assertEquals("18.00", text(mine, R.id.tv_max_speed));
        assertEquals("11.93", text(mine, R.id.tv_avg_speed));
        assertEquals("321", text(mine, R.id.tv_sum_altitude));
        assertEquals("高德地图", text(mine, R.id.tv_source));
        View other = list.getChildAt(1);
        assertEquals("2.00", text(other, R.id.tv_distance));
        assertEquals("00:10:00", text(other, R.id.tv_time));
    }

    @Test
    public void photoMarkIsAddedAtTheUsersPosition() throws Exception {
        UserInfo me = login("13800000073");
        TaskDetailInfo task = createTask();
        File picture = new File(app.getCacheDir(), "mark.png");
        // These bytes become the mark's picture and are compared byte for byte with what the
        // server later serves.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        TeamMarkInfo info = new TeamMarkInfo();
        info.setMemberId(me.getId());
        info.setTeamId(task.getId());
        info.setLatitude(30.2545);
        info.setLongitude(120.1443);
        info.setAltitude(12.5);
        info.setImgPath(picture.getPath());
        // The mark carries the current user, the task as its team, a fixed position and the
        // picture's path; toActivity's intent hands it to the screen.
        TeamMarkActivity activity = Robolectric.buildActivity(TeamMarkActivity.class, started(host -> TeamMarkActivity.toActivity(host, info))).setup().get();

        // A mark needs a name.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("请输入标注名称", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edt_name)).setText("营地");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Waiting for the screen to finish before reading the list gives the upload time to
        // complete; the list must then hold exactly this one mark.
        Waits.until(activity::isFinishing);
        List<MarkerInfo> marks = await(TaskApi.getMarkList(task.getId()));
        assertEquals(1, marks.size());
        MarkerInfo mark = marks.get(0);
        assertEquals("营地", mark.getMarkName());
        assertEquals(30.2545, mark.getLatitude(), 1e-9);
        assertEquals(120.1443, mark.getLongitude(), 1e-9);
        assertEquals(12.5, mark.getAltitude(), 1e-9);
        // The picture went up with the mark and is served at its path.
        assertArrayEquals(bytes, await(OkHttpManager.get().downloadVoice(mark.getImgData())));
    }

    @Test
    public void weatherShowsTheForecastFromTheWeatherService() throws Exception {
        HttpConstants.URL_WEATHER = String.format("http://%s:%s/v3/weather/weatherInfo", HttpConstants.DEFAULT_ADDRESS, HttpConstants.DEFAULT_PORT);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, started(host -> WeatherActivity.toActivity(host, "330106"))).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // The list fills asynchronously, so the test waits for all four rows before reading any.
        Waits.until(() -> list.getAdapter().getCount() == 4);

        assertEquals("杭州市天气", activity.getTitleText());
        // getView with no recycled view builds each row fresh, so rows are read without laying out
        // the ListView.
        View today = list.getAdapter().getView(0, null, list);
        assertEquals("今天", text(today, R.id.tv_week));
        assertEquals("14°~26°", text(today, R.id.tv_weather_range));
        assertEquals("明天", text(list.getAdapter().getView(1, null, list), R.id.tv_week));
        assertEquals("13°~19°", text(list.getAdapter().getView(2, null, list), R.id.tv_weather_range));
    }
}
