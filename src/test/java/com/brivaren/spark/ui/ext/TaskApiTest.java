/*
 * Tests TaskApi against a server provided by StubServerRule. Member rows for one user across a
 * task and its sub-task are merged into a single TaskUser with one role per task. getSystemTime
 * falls back to device seconds when the server can't be reached. A failed track upload shows a
 * toast instead of throwing. Calls are made synchronously with postDirect, or through the Rx
 * observables awaited by await().
 */
package com.brivaren.spark.ui.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.StubServerRule;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskCreateRequest;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;

/**
 * TaskApi's rules against the stand-in server: member rows merged per user with their roles, and
 * the server clock falling back to the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskApiTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @SuppressWarnings("unchecked")
    private static <T> T await(Observable<T> call) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        call.subscribe(out::set, out::set);
        Waits.until(() -> out.get() != null);
        if (out.get() instanceof Throwable) throw new AssertionError(out.get());
        return (T) out.get();
    }

    /**
     * Synchronous create; participate chooses whether the creator also takes part in the task.
     */
    private static TaskDetailInfo create(String name, String parentId, boolean participate) {
        TaskCreateRequest request = new TaskCreateRequest();
        request.setName(name);
        request.setParentId(parentId);
        request.setParticipateMission(participate);
        return GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/activity/create", new RequestObject<>(request)), TaskDetailInfo.class);
    }

    @Test
    public void memberRowsMergeIntoOneUserPerIdWithARolePerTask() throws Exception {
        // The first user creates T taking part and S not taking part; the second user then joins T
        // with T's follow password.
        server.signIn("13800000041");
        TaskDetailInfo task = create("T", null, true);
        create("S", task.getId(), false);
        server.signIn("13800000042");
        OkHttpManager.get().postDirect("api/activity/join", new RequestObject<>(Collections.singletonMap("passWord", task.getFollowPassword())));

        List<TaskUser> users = await(TaskApi.getTaskUserList(task.getId(), 0, Collections.emptyList()));
        // Two users, not three rows: the creator appears in both T and S but is merged into one
        // entry.
        assertEquals(2, users.size());
        Map<String, TaskUser> byPhone = new HashMap<>();
        for (TaskUser u : users) byPhone.put(u.getPhoneNumber(), u);
        // The creator who takes part (type 6) counts as joined with role 0; in the sub-task, role 0 alone doesn't.
        TaskUser creator = byPhone.get("13800000041");
        assertEquals(2, creator.getTaskRoleList().size());
        for (TaskUser.TaskRole role : creator.getTaskRoleList()) {
            assertEquals(0, role.userRole);
            // isJoinTask is true only for T, where the creator takes part.
            assertEquals(role.taskId.equals(task.getId()), role.isJoinTask);
        }
        assertTrue(creator.isTaskMember());
        TaskUser.TaskRole follower = byPhone.get("13800000042").getTaskRoleList().get(0);
        assertEquals(3, follower.userRole);
        assertFalse(follower.isJoinTask);
    }

    @Test
    public void serverTimeFallsBackToDeviceSecondsWhenUnreachable() throws Exception {
        // Points requests at port 1, where the test expects no server to answer.
        HttpConstants.DEFAULT_PORT = "1";
        // Both bounds are in seconds, so the result must be device time in seconds taken during
        // the call, not milliseconds.
        long before = System.currentTimeMillis() / 1000;
        long time = await(TaskApi.getSystemTime());
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void failedTrackUploadIsToldNotThrown() throws Exception {
        HttpConstants.DEFAULT_PORT = "1";
        // saveTrack returns nothing and must not throw; the failure surfaces only as a toast,
        // which the test waits for.
        TaskApi.saveTrack("t1", "u1", "T", "0", 0f, 0f, 0f, 60, 0f);
        Waits.until(() -> "网络连接失败,请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
    }
}
