/*
 * Drives the personal-info screens with Robolectric against a StubServer started for each test
 * under one logged-in account. Each test builds a screen directly or from the intent an earlier
 * screen started, types input or clicks, and then checks both the UI (toasts, enabled states,
 * label text) and the server state through the profile helper. Results are handed between screens
 * by hand: the editor's result code and intent go back to the caller through receiveResult,
 * because Robolectric does not deliver them on its own.
 */
package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.blankj.utilcode.util.JsonUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.ui.activity.BluetoothActivity;
import com.brivaren.spark.ui.activity.UserTagActivity;
import com.brivaren.spark.ui.activity.personal.AboutActivity;
import com.brivaren.spark.ui.activity.personal.FeedbackActivity;
import com.brivaren.spark.ui.activity.personal.NameEditActivity;
import com.brivaren.spark.ui.activity.personal.OperationInstructionActivity;
import com.brivaren.spark.ui.activity.personal.PersonalActivity;
import com.brivaren.spark.ui.activity.personal.ProblemActivity;
import com.brivaren.spark.ui.activity.personal.ProblemDetailActivity;
import com.brivaren.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The personal page's screens against the stand-in server: profile and name, tags, feedback,
 * help articles, about.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubSession.start(new File("stubs/server/data.json"));
        StubSession.login("13900000010");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static String profile(String key) {
        // Reads one field of the current profile from the server as a string, sending a null
        // request body.
        return JsonUtils.getString(OkHttpManager.get().postDirect("api/profile/get", null), key);
    }

    @Test
    public void renameFromPersonalInfo() throws Exception {
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The tag row opens UserTagActivity with a plain start, while the name row below starts
        // its editor for a result.
        activity.findViewById(R.id.layout_tag).performClick();
        assertEquals(UserTagActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.layout_name).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        NameEditActivity editor = Robolectric.buildActivity(NameEditActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edt_nickname)).setText("山野");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Passes the editor's result back to PersonalActivity, which then saves the new name.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The rename reaches the label asynchronously. The server profile and the cached
        // SparkApplication user must then agree with it.
        Waits.until(() -> "山野".equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("山野", profile("name"));
        assertEquals("山野", SparkApplication.getUserInfo().getName());
    }

    /** At most 20 characters, symbols are dropped as typed, an empty name is refused. */
    @Test
    public void nameEditRules() {
        // EDIT_TYPE 1 selects the mode whose rules are checked here, including the empty-text
        // toast asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameEditActivity.class)
                .putExtra(NameEditActivity.EDIT_TYPE, 1);
        NameEditActivity editor = Robolectric.buildActivity(NameEditActivity.class, intent).setup().get();
        EditText edt = editor.findViewById(R.id.edt_nickname);
        // An input filter drops symbols as they are typed, so the text read back is already
        // stripped.
        edt.setText("张三@李四#");
        assertEquals("张三李四", edt.getText().toString());
        // Twenty-one characters are typed and the length filter keeps the first 20.
        edt.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(20, edt.length());
        edt.setText("");
        // Saving empty text shows a toast and leaves the screen open.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** One to five tags; a first-time user goes on to pair a radio, then Main. */
    @Test
    public void tagsOneToFive() throws Exception {
        UserTagActivity activity = Robolectric.buildActivity(UserTagActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_content);
        Button choice = activity.findViewById(R.id.btn_choice);
        // The choice button stays disabled until at least one tag is checked.
        assertFalse(choice.isEnabled());
        for (int i = 0; i < 6; i++) {
            // Each getView call with a null convertView builds a new row, and its checkbox click
            // reaches the screen's selection. The sixth click goes past five and shows the limit
            // toast.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.chb_tag).performClick();
        }
        assertEquals(activity.getString(R.string.tag_size_limit), ShadowToast.getTextOfLatestToast());
        // The first click unchecks tag 0. The next checks tag 5, which was refused before, leaving
        // five tags.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.chb_tag).performClick();
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.chb_tag).performClick();
        assertTrue(choice.isEnabled());
        choice.performClick();
        Waits.until(activity::isFinishing);
        // The server stores the chosen tags in grid order, comma-separated.
        assertEquals("登山,露营,越野跑,骑行,攀岩", profile("tags"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // first run: the pairing screen, which can be skipped to Main
        Activity pairing = Robolectric.buildActivity(BluetoothActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The pairing screen started from the tag screen hides its back arrow, so skipping is the
        // way on to the main screen.
        assertFalse(pairing.findViewById(R.id.img_back).isShown());
        pairing.findViewById(R.id.tv_jump).performClick();
        assertEquals("com.brivaren.spark.ui.activity.MainActivity",
                shadowOf(pairing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackChecksTextAndContact() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText problem = activity.findViewById(R.id.edt_problem);
        EditText contact = activity.findViewById(R.id.edt_number);
        Button submit = activity.findViewById(R.id.btn_submit);
        // This builds 1001 copies of one character. The field keeps 1000 and the counter shows
        // zero left.
        problem.setText(new String(new char[1001]).replace('\0', '路'));
        assertEquals(1000, problem.length());
        assertEquals("剩余字数：0", ((TextView) activity.findViewById(R.id.tv_text_number)).getText().toString());

        // With no contact the submit shows the contact prompt; a short number shows the format
        // error; an email address is accepted, sent, and the screen finishes with the success
        // toast.
        submit.performClick();
        assertEquals(activity.getString(R.string.feedback_contact_input_tip), ShadowToast.getTextOfLatestToast());
        contact.setText("1390000");
        submit.performClick();
        assertEquals("请输入正确的手机号码或邮箱", ShadowToast.getTextOfLatestToast());
        contact.setText("hiker@example.com");
        submit.performClick();
        Waits.until(activity::isFinishing);
        assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpListsOpenTheirArticles() throws Exception {
        ProblemActivity faq = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.list_view);
        // Both help lists load from the server, which has two entries for each in its data file.
        Waits.until(() -> list.getAdapter().getCount() == 2);
        // Clicking the second entry passes its id under the "id" extra. The detail page uses that
        // id to show the title and fetch the article.
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(faq).getNextStartedActivity();
        assertEquals("problem-2", detail.getStringExtra("id"));
        ProblemDetailActivity page = Robolectric.buildActivity(ProblemDetailActivity.class, detail).setup().get();
        assertEquals("对讲机配对失败怎么办？", page.getTitleText());
        // The article body is loaded with loadDataWithBaseURL once it has been fetched, so wait
        // until the WebView shadow records that call.
        Waits.until(() -> shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);

        OperationInstructionActivity guides = Robolectric.buildActivity(OperationInstructionActivity.class).setup().get();
        ListView guideList = guides.findViewById(R.id.list_view);
        Waits.until(() -> guideList.getAdapter().getCount() == 2);
        shadowOf(guideList).performItemClick(0);
        // The guide list opens the same detail activity as the question list.
        assertEquals(ProblemDetailActivity.class.getName(), shadowOf(guides).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("custom_number", "400-800-1234");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The number extra is shown after a fixed label prefix.
        assertEquals("客服电话：400-800-1234", ((TextView) about.findViewById(R.id.tv_custom_number)).getText().toString());
    }
}
