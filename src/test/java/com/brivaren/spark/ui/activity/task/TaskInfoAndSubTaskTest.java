/*
 * Tests the task info screen, the sub-task list and its picker mode, and how both screens behave
 * after a restore. Each test starts its own stub server from data.json on a free loopback port,
 * points the static HttpConstants at it and signs in before any request. Tasks are created over
 * HTTP with create(). Screens are then opened by first handing data over through their static
 * toActivity methods and then building the activity with Robolectric. Results are checked in the
 * views, in the activity result, or by reading the task back from the server.
 */
package com.brivaren.spark.ui.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskCreateRequest;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.fragment.TaskFormsTest;
import com.brivaren.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Task info: who may change what and when, and the update; the sub-task list in depth-first order
 * and its picker mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskInfoAndSubTaskTest {

    /**
     * One hour in milliseconds. It places tasks before or after the current time and sets every
     * created task's length to two hours.
     */
    private static final long HOUR = 3600_000L;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, loaded from the same data file, keeps tasks created by one test
        // out of the next; port 0 lets the system choose a free port.
        server = new StubServer(new File("stubs/server/data.json"));
        server.start(InetAddress.getLoopbackAddress(), 0);
        // HttpConstants are static and read by OkHttpManager, so they must point at this server
        // before login or any other request goes out.
        HttpConstants.DEFAULT_ADDRESS = server.getHost();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
        TaskFormsTest.login("13800000021");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the per-test server so the next setUp can start a new one.
        server.shutdown();
    }

    /**
     * Formats in UTC with no zone suffix, the form create() sends for start and end; for example 0
     * becomes "1970-01-01T00:00:00".
     */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Blocks until the create call answers and parses the reply; a null parentId makes a top-level
     * task, and the end is always start plus two hours.
     */
    private static TaskDetailInfo create(String name, String parentId, long start) throws InterruptedException {
        TaskCreateRequest request = new TaskCreateRequest();
        request.setName(name);
        request.setParentId(parentId);
        request.setStartTime(utc(start));
        request.setEndTime(utc(start + 2 * HOUR));
        return GsonUtil.json2Obj(TaskFormsTest.await(OkHttpManager.get().post("api/activity/create", new RequestObject(request))),
                TaskDetailInfo.class);
    }

    /**
     * Builds TaskData for the detail with the signed-in user in the given role and hands it over
     * through toActivity from a throwaway launcher. The activity is then built with no intent, so
     * what it shows comes only from the handed data. The controller is returned so a caller can
     * save its state.
     */
    private static ActivityController<TaskInfoActivity> info(TaskDetailInfo detail, int role) {
        TaskData data = new TaskData();
        data.init(detail);
        TaskUser me = new TaskUser();
        me.setId(SparkApplication.getUserInfo().getId());
        me.setUserRole(role);
        data.setUser(me);
        TaskInfoActivity.toActivity(Robolectric.buildActivity(Activity.class).setup().get(), data);
        return Robolectric.buildActivity(TaskInfoActivity.class).setup();
    }

    @Test
    public void editabilityFollowsRoleAndTime() throws Exception {
        // now is read once, so later (start now + 1h) has not begun while a task started at now -
        // 1h, lasting two hours, is running.
        long now = System.currentTimeMillis();
        TaskDetailInfo later = create("环湖", null, now + HOUR);
        // the creator before the start: all open; the change is sent
        TaskInfoActivity creator = info(later, UserInfo.ROLE_CREATER).get();
        assertTrue(creator.findViewById(R.id.tv_task_start_time).isEnabled());
        ((EditText) creator.findViewById(R.id.edt_task_title)).setText("环湖骑行");
        // Confirming finishes the screen with RESULT_OK; reading the detail back from the server
        // proves the new title was sent and not only shown.
        creator.findViewById(R.id.btn_confirm).performClick();
        Waits.until(creator::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        String detail = TaskFormsTest.await(OkHttpManager.get().get("api/activity/getdetail", java.util.Collections.singletonMap("activityId", later.getId())));
        assertEquals("环湖骑行", GsonUtil.json2Obj(detail, TaskDetailInfo.class).getName());

        // a manager while it runs: times locked, title open
        View running = info(create("夜跑", null, now - HOUR), UserInfo.ROLE_MANAGER).get().findViewById(R.id.btn_confirm).getRootView();
        assertFalse(running.findViewById(R.id.tv_task_start_time).isEnabled());
        assertTrue(running.findViewById(R.id.edt_task_title).isEnabled());
        assertEquals(View.VISIBLE, running.findViewById(R.id.btn_confirm).getVisibility());

        // a member: read-only
        View member = info(later, UserInfo.ROLE_MEMBER).get().findViewById(R.id.btn_confirm).getRootView();
        assertFalse(member.findViewById(R.id.edt_task_title).isEnabled());
        assertEquals(View.GONE, member.findViewById(R.id.btn_confirm).getVisibility());

        // a sub-task keeps its parent's times
        View sub = info(create("支线", later.getId(), now + HOUR), UserInfo.ROLE_CREATER).get().findViewById(R.id.btn_confirm).getRootView();
        assertFalse(sub.findViewById(R.id.tv_task_start_time).isEnabled());
    }

    /**
     * Waits until the adapter has at least one item, then reads the laid-out child views only, so
     * rows outside the list's visible area would not be returned.
     */
    private static List<String> rows(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void subTasksListDepthFirstAndPickerKeepsTwoLevels() throws Exception {
        // Builds the tree P → B → D → E and P → C, all sharing one start an hour ahead; C is
        // created after B, so B is P's first child.
        long start = System.currentTimeMillis() + HOUR;
        TaskDetailInfo top = create("P", null, start);
        TaskDetailInfo b = create("B", top.getId(), start);
        MyTaskInfo parent = new MyTaskInfo();
        parent.initByDetailInfo(top);
        // C through the sub-task form, which keeps the parent's times
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TaskChildCreateActivity.toActivity(home, parent);
        TaskChildCreateActivity form = Robolectric.buildActivity(TaskChildCreateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertFalse(form.findViewById(R.id.tv_task_start_time).isEnabled());
        ((EditText) form.findViewById(R.id.edt_task_title)).setText("C");
        form.findViewById(R.id.btn_confirm).performClick();
        // Confirms the dialog that appears after submitting the form before the form finishes.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        Waits.until(form::isFinishing);
        TaskDetailInfo d = create("D", b.getId(), start);
        create("E", d.getId(), start);

        TaskChildListActivity.toActivity(home, parent);
        TaskChildListActivity list = Robolectric.buildActivity(TaskChildListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Depth-first order: B's whole branch (D, then its child E) comes before B's sibling C.
        assertEquals(java.util.Arrays.asList("B", "D", "E", "C"), rows(list));

        // isForResult turns on picker mode; the picker lists P itself and its direct children, so
        // D and E, two levels down, are left out.
        android.content.Intent pickIntent = new android.content.Intent(SparkApplication.getCtx(), TaskChildListActivity.class)
                .putExtra("isForResult", true).putExtra("parentTask", parent);
        TaskChildListActivity picker = Robolectric.buildActivity(TaskChildListActivity.class, pickIntent).setup().get();
        assertEquals(java.util.Arrays.asList("P", "B", "C"), rows(picker));
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        assertEquals(b.getId(), shadowOf(picker).getResultIntent().getStringExtra(TaskChildListActivity.KEY_RESULT_TASK_ID));
    }

    /** A screen restored after the process was killed, without the task it was handed, closes. */
    @Test
    public void screensRestoredWithoutTheirTaskClose() throws Exception {
        TaskDetailInfo top = create("P", null, System.currentTimeMillis() + HOUR);
        Bundle infoState = new Bundle();
        // State is saved from a screen that had its task, so only the handed-over data is missing
        // on restore.
        info(top, UserInfo.ROLE_CREATER).saveInstanceState(infoState);
        MyTaskInfo parent = new MyTaskInfo();
        parent.initByDetailInfo(top);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TaskChildCreateActivity.toActivity(home, parent);
        Bundle formState = new Bundle();
        Robolectric.buildActivity(TaskChildCreateActivity.class, shadowOf(home).getNextStartedActivity()).setup()
                .saveInstanceState(formState);
        // What the killed process had handed over is gone.
        TaskInfoActivity.toActivity(home, null);
        // Field.set with a null target works only on a static field, so the form keeps its parent
        // task statically; clearing it mimics the lost process.
        java.lang.reflect.Field handedParent = TaskChildCreateActivity.class.getDeclaredField("mParentTask");
        handedParent.setAccessible(true);
        handedParent.set(null, null);

        // create with the saved bundle is enough: finishing is already set during onCreate.
        assertTrue(Robolectric.buildActivity(TaskInfoActivity.class).create(infoState).get().isFinishing());
        assertTrue(Robolectric.buildActivity(TaskChildCreateActivity.class).create(formState).get().isFinishing());
    }
}
