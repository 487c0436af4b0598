/*
 * Runs a trip warning through registration, triggering and rescue confirmation, with two users
 * signing in by turns. The owner registers over the API a task that began two hours ago with a
 * one-minute alarm, so the first list read already reports it triggered. The row status and detail
 * rescue line are checked through rowAndDetail. The rescuer then signs in, reads the warning by
 * the code taken from the raw list JSON, fills an EarlyWarningDialog with it, and confirms the
 * rescue. Signed back in as the owner, the list entry reports the confirmed rescue and the detail
 * line changes.
 */
package com.brivaren.spark.ui.rescue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.PreWarningCreateRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.EarlyWarningDetailInfo;
import com.brivaren.spark.pojo.PreWarningInfo;
import com.brivaren.spark.pojo.result.PreWarningListResult;
import com.brivaren.spark.ui.activity.personal.PreWarningDetailActivity;
import com.brivaren.spark.ui.adapter.PreWarningAdapter;
import com.brivaren.spark.ui.dialog.EarlyWarningDialog;
import com.brivaren.spark.ui.ext.AidOrgApi;
import com.brivaren.stub.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A registered trip warning whose member stays silent past the alarm time is triggered; a rescuer
 * finds it by its code and confirms; the list row and the detail show each state.
 */
@RunWith(RobolectricTestRunner.class)
public class PreWarningTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // No login here: each part of the test signs in as the user it acts for.
        server = Session.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Returns the raw list body for whichever user is signed in when it is called.
     */
    private static String list() {
        return OkHttpManager.get().postDirect("api/earlywarning/getlist", new RequestObject<>(new JsonObject()));
    }

    /** The list row's status, then the detail screen its tap opens, returning the detail's rescue line. */
    private static String[] rowAndDetail(PreWarningInfo info) {
        // The bare host activity supplies the row's parent context, and its shadow records the
        // intent started by the row tap.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreWarningAdapter adapter = new PreWarningAdapter(Collections.singletonList(info));
        // The holder is created with view type 0 and bound by hand, so no RecyclerView or list
        // layout is needed.
        PreWarningAdapter.PreWarningRecordHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        PreWarningDetailActivity detail = Robolectric.buildActivity(PreWarningDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("夜登宝石山", detail.getTitleText());
        // Index 0 is the row's status text and index 1 is the detail screen's rescue line.
        return new String[]{row.getTvStatus().getText().toString(), ((TextView) detail.findViewById(R.id.tvRescueUsed)).getText().toString()};
    }

    @Test
    public void silentMemberTriggersTheWarningAndTheConfirmedRescueShows() throws Exception {
        Session.login("13900000014");
        PreWarningCreateRequest r = new PreWarningCreateRequest();
        r.setName("张山");
        r.setReliefType("MountainRescue");
        r.setTaskName("夜登宝石山");
        r.setDestination("宝石山");
        // The start is two hours back and the alarm is one minute, so the alarm time has already
        // passed and the first list read reports state 2.
        r.setTaskStartTime(Instant.now().minus(2, ChronoUnit.HOURS).toString());
        r.setTaskEndTime(Instant.now().plus(2, ChronoUnit.HOURS).toString());
        r.setEmergencyContact("李思");
        r.setEmergencyPhone("13900000016");
        r.setTimingAlarm(1);
        OkHttpManager.get().postDirect("api/earlywarning/registration", new RequestObject<>(r));

        // The raw body is parsed twice: as the typed result for the row, and as plain JSON to read
        // warningPassword by name.
        String raw = list();
        PreWarningInfo info = GsonUtil.json2Obj(raw, PreWarningListResult.class).getItems().get(0);
        assertEquals(2, info.getEarlyWarningState());
        // The expected pair is the row status and the rescue line shown before any rescuer has
        // confirmed.
        assertArrayEquals(new String[]{"进行中", "不需要山地救援"}, rowAndDetail(info));
        String code = GsonUtil.json2Obj(raw, JsonObject.class).getAsJsonArray("items").get(0).getAsJsonObject().get("warningPassword").getAsString();

        // The rescuer reads the warning by its code: a partner in danger, to be confirmed.
        Session.login("13900000015");
        // The API calls return streams that are subscribed to here; results are stored in
        // AtomicReference holders that Waits.until polls until a value appears.
        AtomicReference<EarlyWarningDetailInfo> found = new AtomicReference<>();
        AidOrgApi.getEarlyWarningDetailByCode(code).subscribe(found::set);
        Waits.until(() -> found.get() != null);
        EarlyWarningDialog dialog = new EarlyWarningDialog(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        dialog.setEarlyWarningDetailInfo(found.get());
        assertEquals("伙伴遇险，需要您前往救援！", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The dialog shows the phone number of the owner who registered the warning, not the
        // rescuer's.
        assertEquals("13900000014", ((TextView) dialog.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_confirm).getVisibility());
        AtomicReference<String> confirmed = new AtomicReference<>();
        // The confirmation uses the task and member ids from the owner's list entry read earlier,
        // so it targets the same warning.
        AidOrgApi.confirmToRescue(info.getTaskId(), info.getMemberId(), true).subscribe(confirmed::set);
        Waits.until(() -> confirmed.get() != null);

        // Signing back in as the owner makes the list return the owner's warning, now carrying the
        // rescuer's confirmation.
        Session.login("13900000014");
        info = GsonUtil.json2Obj(list(), PreWarningListResult.class).getItems().get(0);
        assertEquals("山地救援进行中", rowAndDetail(info)[1]);
        assertTrue(info.isConfirmRescue());
    }
}
