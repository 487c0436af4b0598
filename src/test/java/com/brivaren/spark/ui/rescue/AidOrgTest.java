/*
 * Walks one user's aid organisation through its whole life in a single test. The empty
 * AidOrgActivity opens AidOrgEditActivity, and the form's validation toasts are hit one by one
 * until a save succeeds. The saved organisation is then shown on the list page, a rename is saved,
 * and leaving the organisation empties the page again. Each edit screen is built from the intent
 * the list page started, and the list page is paused and resumed after each save so that it shows
 * the new state. Helpers idle the main looper before clicks and dialog buttons, and read the
 * latest toast and TextView text.
 */
package com.brivaren.spark.ui.rescue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.ui.activity.AidOrgActivity;
import com.brivaren.spark.ui.activity.AidOrgEditActivity;
import com.brivaren.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The user's aid organisation: created with its checks, shown, edited, left. */
@RunWith(RobolectricTestRunner.class)
public class AidOrgTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.start();
        Session.login("13900000013");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Idles first: ButterKnife's click debouncer lets one click through per looper turn. */
    private static void click(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
    }

    /**
     * Taps save and returns the latest toast; the looper is idled after the click so the
     * validation toast is posted before it is read. If a tap raises no new toast, Robolectric
     * still returns the previous one.
     */
    private static String sure(AidOrgEditActivity edit) {
        click(edit.findViewById(R.id.tv_sure));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Runs 200 ms of looper time so the dialog opened by the preceding click is showing, then taps
     * the given button in the most recent dialog.
     */
    private static void confirmLatestDialog(int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void createCheckEditAndLeave() throws Exception {
        ActivityController<AidOrgActivity> orgs = Robolectric.buildActivity(AidOrgActivity.class).setup();
        AidOrgActivity page = orgs.get();
        Waits.until(() -> page.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        click(page.findViewById(R.id.tv_join));

        // The edit screen is built from the intent the join tap started, so it gets whatever
        // extras the list page put on it.
        AidOrgEditActivity edit = Robolectric.buildActivity(AidOrgEditActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Waiting for the service type makes sure the form has finished loading before any field
        // is set.
        Waits.until(() -> "山地救援".equals(text(edit, R.id.tv_service_type)));
        ((EditText) edit.findViewById(R.id.edt_name)).setText("西湖山地救援队");
        // The address tap starts a picker activity; its result is delivered by hand with the name,
        // address and coordinate keys, and the address later shows on the list page.
        click(edit.findViewById(R.id.tv_address));
        Intent picked = new Intent().putExtra("result_name", "西湖风景名胜区").putExtra("result_address", "浙江省杭州市西湖区龙井路1号")
                .putExtra("result_latitude", 30.252).putExtra("result_longitude", 120.149);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, picked);

        EditText mobile = edit.findViewById(R.id.edt_phone), landline = edit.findViewById(R.id.edt_phone2);
        // The save checks run in order: mobile, landline, coverage area, working time. Each step
        // fixes one field so the next save reports the next problem. For example, 1390000 has only
        // seven digits and is rejected, and 057188886666 fails while the hyphenated 0571-88886666
        // passes.
        mobile.setText("1390000");
        assertEquals("请输入正确的联系方式", sure(edit));
        mobile.setText("13900000013");
        landline.setText("057188886666");
        assertEquals("请输入正确的固话", sure(edit));
        landline.setText("0571-88886666");
        assertEquals("请设置救援覆盖范围", sure(edit));
        click(edit.findViewById(R.id.tv_service_area));
        // The area dialog is confirmed without moving it, so its initial value is kept; the list
        // page later shows it as 3 km.
        confirmLatestDialog(R.id.btn_confirm);
        assertEquals("请设置工作时间", sure(edit));
        click(edit.findViewById(R.id.tv_service_time));
        // The time dialog's default range, 09:00-18:00, is accepted as is.
        confirmLatestDialog(R.id.tv_sure);
        assertEquals("09:00-18:00", text(edit, R.id.tv_service_time));
        // With every field valid, this tap saves and the screen finishes instead of raising a
        // toast.
        click(edit.findViewById(R.id.tv_sure));
        Waits.until(edit::isFinishing);

        // Pausing and resuming the list page makes it show the saved organisation; without this
        // the page would still show the empty layout.
        orgs.pause().resume();
        Waits.until(() -> "浙江省杭州市西湖区龙井路1号".equals(text(page, R.id.tv_address)));
        assertEquals("西湖山地救援队", text(page, R.id.tv_name));
        assertEquals("0571-88886666", text(page, R.id.tv_phone2));
        assertEquals("3公里", text(page, R.id.tv_service_area));

        click(page.findViewById(R.id.tv_edit));
        AidOrgEditActivity change = Robolectric.buildActivity(AidOrgEditActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.edt_name)).setText("西湖救援队");
        click(change.findViewById(R.id.tv_sure));
        Waits.until(change::isFinishing);
        orgs.pause().resume();
        Waits.until(() -> "西湖救援队".equals(text(page, R.id.tv_name)));

        click(page.findViewById(R.id.tv_edit));
        AidOrgEditActivity leave = Robolectric.buildActivity(AidOrgEditActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // vCustomeMenu is reached as a field of the activity; its tap raises the dialog confirmed
        // next, after which the organisation is gone.
        click(leave.vCustomeMenu);
        confirmLatestDialog(R.id.btn_confirm);
        Waits.until(leave::isFinishing);
        orgs.pause().resume();
        Waits.until(() -> page.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        // The content layout may be GONE or INVISIBLE, so only VISIBLE is ruled out.
        assertTrue(page.findViewById(R.id.layout_content).getVisibility() != View.VISIBLE);
    }
}
