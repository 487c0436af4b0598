/*
 * Fills in PreWarningCreateActivity, submits it, and reads the registered warning back from
 * api/earlywarning/getlist. The rescue type is confirmed at the dialog's default. The start and
 * end times are written straight into their TextViews, and the alarm delay is set by calling
 * WarningTimeDialog.onItemSelected for each wheel. After submit the form finishes and starts
 * TaskActivity. The stored record is then checked for the alarm in minutes, the start time in UTC
 * and the initial status.
 */
package com.brivaren.spark.ui.rescue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaren.spark.wheelpicker.WheelPicker;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.ui.activity.personal.PreWarningCreateActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.dialog.WarningTimeDialog;
import com.brivaren.stub.server.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Registering a trip warning: the picked times go out in UTC, the alarm time in minutes, and its task opens. */
@RunWith(RobolectricTestRunner.class)
public class PreWarningCreateTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.start();
        Session.login("13900000017");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void registerSendsUtcTimesAndOpensItsTask() throws Exception {
        PreWarningCreateActivity form = Robolectric.buildActivity(PreWarningCreateActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edtName)).setText("张山");
        form.findViewById(R.id.tvRescueType).performClick();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        // Confirming without a selection keeps the dialog's first rescue type.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ((EditText) form.findViewById(R.id.edtTitle)).setText("夜登宝石山");
        ((TextView) form.findViewById(R.id.tvStartTime)).setText("2030-05-01 10:00");
        ((TextView) form.findViewById(R.id.tvEndTime)).setText("2030-05-01 18:00");
        form.findViewById(R.id.tvWarningTime).performClick();
        WarningTimeDialog time = (WarningTimeDialog) ShadowDialog.getLatestDialog();
        // The listener is called directly for each wheel, so no scrolling is needed; the values
        // give 1 day, 2 hours and 30 minutes.
        time.onItemSelected((WheelPicker) time.findViewById(R.id.dayPicker), "1", 1);
        time.onItemSelected((WheelPicker) time.findViewById(R.id.hourPicker), "2", 2);
        time.onItemSelected((WheelPicker) time.findViewById(R.id.minutePicker), "30", 30);
        time.findViewById(R.id.btn_confirm).performClick();
        assertEquals("1天2小时30分后(无网络报警)", ((TextView) form.findViewById(R.id.tvWarningTime)).getText().toString());
        ((EditText) form.findViewById(R.id.edtContactName)).setText("李思");
        ((EditText) form.findViewById(R.id.edtContactNumber)).setText("13900000016");
        form.findViewById(R.id.btnConfirm).performClick();

        Waits.until(form::isFinishing);
        // Read after the form finishes, when the task screen's intent is the one queued.
        Intent task = shadowOf(form).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        // postDirect returns the raw response body, which is parsed as a plain JsonObject to reach
        // the first item's fields by name.
        JsonObject w = GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/earlywarning/getlist", new RequestObject<>(new JsonObject())), JsonObject.class)
                .getAsJsonArray("items").get(0).getAsJsonObject();
        // 1 day, 2 hours and 30 minutes gives 1440 + 120 + 30 = 1590 minutes.
        assertEquals(1590, w.get("timingAlarm").getAsInt());
        // the tests run in UTC+8 (surefire's user.timezone): 10:00 there is 02:00 UTC.
        assertEquals("2030-05-01T02:00", w.getAsJsonObject("activity").get("startTime").getAsString().substring(0, 16));
        // The status is -1 right after registration, with the alarm time still more than a day
        // away.
        assertEquals(-1, w.get("warningStatus").getAsInt());
    }
}
