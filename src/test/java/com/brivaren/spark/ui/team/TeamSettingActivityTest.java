package com.brivaren.spark.ui.team;

import static com.brivaren.spark.ui.team.TeamScreensTest.await;
import static com.brivaren.spark.ui.team.TeamScreensTest.createTask;
import static com.brivaren.spark.ui.team.TeamScreensTest.load;
import static com.brivaren.spark.ui.team.TeamScreensTest.login;
import static com.brivaren.spark.ui.team.TeamScreensTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.spark.R;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.activity.MainActivity;
import com.brivaren.spark.ui.activity.team2.TeamSettingActivity;
import com.brivaren.spark.ui.ext.TaskApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Task settings against the stand-in: the creator shares the password and adds and removes
 * members through the picker; a follower gets neither the member actions nor the passwords, and
 * exits the task.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamSettingActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Set by each test before open, which loads this task's data.
     */
    private TaskDetailInfo task;

    private TeamSettingActivity open() throws Exception {
        // The data is loaded as the current app user, and that user decides whether the creator's
        // or the follower's view is shown.
        TaskData data = load(task.getId());
        TeamSettingActivity activity = Robolectric.buildActivity(TeamSettingActivity.class,
                started(host -> TeamSettingActivity.toActivity(host, data))).setup().visible().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Laid out so the cells have view holders; pick looks them up by adapter position and
        // would get null before layout.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return activity;
    }

    private void join(String phone, String password) {
        // Leaves the joining user signed in as the app user.
        login(server, phone);
        OkHttpManager.get().postDirect("api/activity/join", new RequestObject<>(Collections.singletonMap("passWord", password)));
    }

    /** Taps the grid cell's action, then answers the partner picker with the user. */
    private static void pick(TeamSettingActivity activity, int position, int action, UserInfo user) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The click starts the partner picker for a result, and the shadow records that request
        // instead of opening the picker.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(action).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<PartnerInfo> picked = new ArrayList<>(Collections.singletonList(PartnerInfo.toPartnerInfo(user)));
        // Delivers RESULT_OK to the screen with one picked partner; partner_type is 0 for the add
        // cell and 1 for any other action, matching the cell that was tapped.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("partner_list", picked).putExtra("partner_type", action == R.id.imgv_add ? 0 : 1));
    }

    private Set<String> serverMembers() throws Exception {
        // A sorted set, so comparisons ignore the order in which the server lists members.
        Set<String> ids = new TreeSet<>();
        for (TaskUser user : await(TaskApi.getTaskUserList(task.getId(), 0, null))) ids.add(user.getId());
        return ids;
    }

    @Test
    public void creatorAddsAndRemovesMembers() throws Exception {
        // The contact signs in first only so its profile, with its id, is known for picking later;
        // the creator signs in last before createTask so the task is theirs.
        UserInfo contact = login(server, "13800000093");
        UserInfo creator = login(server, "13800000091");
        task = createTask();
        join("13800000092", task.getPassWord());
        // Signing in as the member again only fetches its profile; the creator then signs back in
        // so open shows the creator's view.
        UserInfo member = login(server, "13800000092");
        login(server, "13800000091");
        TeamSettingActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Two members, then the add and remove cells.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("解散任务", ((TextView) activity.findViewById(R.id.tv_dismiss)).getText().toString());
        // Sharing the task password copies it with its invitation.
        activity.findViewById(R.id.layout_codes).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("【" + task.getPassWord() + "】"));

        // Positions 2 and 3 are the add and remove cells after the two members.
        pick(activity, 2, R.id.imgv_add, contact);
        Waits.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The add reached the server: the creator, the member and the contact are all members.
        assertEquals(new TreeSet<>(java.util.Arrays.asList(creator.getId(), member.getId(), contact.getId())), serverMembers());

        pick(activity, 3, R.id.imgv_del, member);
        Waits.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new TreeSet<>(java.util.Arrays.asList(creator.getId(), contact.getId())), serverMembers());
        // The removed member leaves the grid at once.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void followerGetsNoMemberActionsNorPasswordsAndExits() throws Exception {
        UserInfo creator = login(server, "13800000094");
        task = createTask();
        // The follow password rather than the task password makes this user a follower, and join
        // leaves them signed in, so open shows the follower's view.
        join("13800000095", task.getFollowPassword());
        TeamSettingActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The follower and the creator, no action cells.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.item_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.item_group_manage).getVisibility());
        assertEquals("退出任务", ((TextView) activity.findViewById(R.id.tv_dismiss)).getText().toString());
        // Exiting, once confirmed, leaves the task on the server and returns to the main screen.
        activity.findViewById(R.id.tv_dismiss).performClick();
        // Exiting goes through a confirmation dialog, and its confirm button starts the server
        // call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Waits.until(() -> "退出任务成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singleton(creator.getId()), serverMembers());
        // Once the exit is done, the screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
