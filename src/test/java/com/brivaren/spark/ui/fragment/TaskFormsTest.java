/*
 * Tests the start and join forms and the home task tab against a stub server started for each
 * test. One user creates a task through the form, picking a destination and confirming the
 * dialogs. The tab then lists it and opens it. A second user is refused with a wrong code and
 * joins with the real one. Two further tests cover a dissolved task shown as ended and the form's
 * checks on the title and times. The await() and login() helpers are public and static so other
 * test classes reuse them.
 */
package com.brivaren.spark.ui.fragment;

import com.brivaren.spark.StubServerRule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskCreateRequest;
import com.brivaren.spark.manage.Global;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.ui.activity.task.TaskCreateActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.activity.team.TeamDistinationActivity;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.stub.server.StubServer;

import io.reactivex.rxjava3.core.Observable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The task forms against the stand-in server: a task started by one user is listed and joined by
 * a second; the start form refuses an empty title and an end before the start.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskFormsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Unlike TaskInfoAndSubTaskTest, setUp does not sign in; each test signs in itself, and
        // the validation test needs no user.
        server = new StubServer(new File("stubs/server/data.json"));
        server.start(InetAddress.getLoopbackAddress(), 0);
        HttpConstants.DEFAULT_ADDRESS = server.getHost();
        HttpConstants.DEFAULT_PORT = String.valueOf(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Subscribes once and stores either the first value or the error in one reference. It
     * busy-waits through Waits.until and converts an error into an AssertionError that carries the
     * cause.
     */
    public static String await(Observable<String> call) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        call.subscribe(out::set, out::set);
        Waits.until(() -> out.get() != null);
        if (out.get() instanceof Throwable) {
            throw new AssertionError((Throwable) out.get());
        }
        return (String) out.get();
    }

    /** Signs in as the app's login screen does. */
    public static void login(String phone) throws InterruptedException {
        // Delegates to StubServerRule.login, so both setups sign in the same way.
        StubServerRule.login(phone);
    }

    /**
     * Clicks the given button in the most recently shown dialog; the dialog is returned for
     * callers that need it.
     */
    private static Dialog confirmLatestDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /** Home's task tab as the signed-in user sees it. */
    private static TaskFragment taskTab() throws InterruptedException {
        // commitNow adds the fragment synchronously, so its view exists when this returns. The
        // wait needs at least one task listed for the signed-in user.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskFragment tab = new TaskFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Waits.until(() -> !tab.mTaskList.isEmpty());
        return tab;
    }

    @Test
    public void taskDissolvedByItsCreatorIsListedAsEnded() throws Exception {
        login("13800000013");
        TaskCreateRequest request = new TaskCreateRequest();
        request.setName("夜爬");
        // The request sets only a name; exitTask by the creator is what makes the first row show
        // the ended status.
        String taskId = GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/activity/create", new RequestObject<>(request)), TaskDetailInfo.class).getId();
        await(TaskApi.exitTask(taskId));

        RecyclerView rows = taskTab().getView().findViewById(R.id.recycler_view);
        assertEquals("已结束", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void taskStartedByOneUserIsListedAndJoinedBySecond() throws Exception {
        login("13800000011");
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class).setup().get();
        // Without a firstPage extra the host's first fragment is the create form; firstPage 1
        // below brings up the join fragment.
        TaskCreateFragment form = (TaskCreateFragment) create.getSupportFragmentManager().getFragments().get(0);
        form.edtTitle.setText("西湖徒步");
        // the destination comes back from the picker
        form.lvTaskNode.getChildAt(0).findViewById(R.id.tv_eidtor).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(TeamDistinationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("result_name", "断桥").putExtra("result_address", "北山街")
                .putExtra("result_latitude", 30.26).putExtra("result_longitude", 120.15));
        // Tapping the start time opens a picker dialog; confirming it keeps its default value, and
        // an end in 2099 stays after it.
        form.tvStartTime.performClick();
        confirmLatestDialog(R.id.btn_confirm);
        form.tvEndTime.setText("2099-01-01 10:00");
        form.btnConfirm.performClick();
        // no radio connected: go on without one
        confirmLatestDialog(R.id.btn1);
        Waits.until(create::isFinishing);
        // After the create screen finishes it has started TaskActivity with the new task's id.
        Intent opened = shadowOf(create).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
        String taskId = opened.getStringExtra("taskId");

        TaskFragment tab = taskTab();
        MyTaskInfo task = tab.mTaskList.get(0);
        assertEquals(taskId, task.getId());
        assertEquals("断桥", task.getActivityPoints().get(0).getName());
        // The tab publishes its list to Global.taskInfoList, so both must hold the same tasks.
        assertEquals(tab.mTaskList, Global.taskInfoList);
        RecyclerView rows = tab.getView().findViewById(R.id.recycler_view);
        rows.getChildAt(0).performClick();
        assertEquals(taskId, shadowOf(tab.getActivity()).getNextStartedActivity().getStringExtra("taskId"));

        login("13800000012");
        TaskCreateActivity joinHost = Robolectric.buildActivity(TaskCreateActivity.class,
                new Intent().putExtra("firstPage", 1)).setup().get();
        TaskJoinFragment join = null;
        for (androidx.fragment.app.Fragment f : joinHost.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskJoinFragment) {
                join = (TaskJoinFragment) f;
            }
        }
        EditText code = join.getView().findViewById(R.id.edt_task_code);
        // A code the server does not know shows a toast and leaves the join screen open, so the
        // second try uses the same screen.
        code.setText("000000");
        join.getView().findViewById(R.id.btn_join).performClick();
        confirmLatestDialog(R.id.btn1);
        Waits.until(() -> "任务码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(joinHost.isFinishing());

        // The real code is the task's password as listed for its creator.
        code.setText(task.getPassWord());
        join.getView().findViewById(R.id.btn_join).performClick();
        confirmLatestDialog(R.id.btn1);
        Waits.until(joinHost::isFinishing);
        assertEquals(taskId, shadowOf(joinHost).getNextStartedActivity().getStringExtra("taskId"));
        List<MyTaskInfo> joined = taskTab().mTaskList;
        assertEquals(taskId, joined.get(0).getId());
    }

    @Test
    public void emptyTitleAndEndBeforeStartAreRefused() {
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class).setup().get();
        TaskCreateFragment form = (TaskCreateFragment) create.getSupportFragmentManager().getFragments().get(0);
        // The title check runs before the time check, so an empty form reports the missing title
        // first.
        form.btnConfirm.performClick();
        assertEquals("请输入任务主题", ShadowToast.getTextOfLatestToast());

        form.edtTitle.setText("夜爬");
        form.tvStartTime.setText("2030-05-01 10:00");
        // An end 30 minutes before the start is refused locally: no dialog appears and the screen
        // stays open.
        form.tvEndTime.setText("2030-05-01 09:30");
        form.btnConfirm.performClick();
        assertEquals("任务结束时间必须大于任务开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null && !create.isFinishing());
    }
}
