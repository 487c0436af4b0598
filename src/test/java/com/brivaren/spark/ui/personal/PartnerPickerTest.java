/*
 * Exercises the partner picker and the partner remark screen with Robolectric against a StubServer
 * loaded from a JSON data file. setUp logs in one account and creates an activity, then has three
 * more accounts each set a display name and join with the returned code, and finally logs back in
 * as the creator, whose contact list then holds those three. The helpers launch PartnerActivity
 * from the intent its own toActivityResult builds, take its first fragment, click rows after
 * forcing a layout, and read the picked list from the result intent after the save menu item. Tap
 * positions depend on the sorted order that each test asserts first.
 */
package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.JsonUtils;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.result.PartnerListResult;
import com.brivaren.spark.ui.activity.UserInfoActivity;
import com.brivaren.spark.ui.activity.personal.PartnerActivity;
import com.brivaren.spark.ui.fragment.PartnerMemberFragment;
import com.brivaren.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The partner picker (contacts from the server, letter order, search, single and multi choice) and
 * the remark name of a partner.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerPickerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts a fresh server from the same data file and tearDown shuts it down, so
        // members joined here do not carry over to the next test.
        server = StubSession.start(new File("stubs/server/data.json"));
        // Members of one task become each other's partners.
        StubSession.login("13900000020");
        // The create response carries the join code under "passWord", the same key the join call
        // below sends back.
        String code = JsonUtils.getString(OkHttpManager.get().postDirect("api/activity/create",
                new RequestObject<>(Collections.singletonMap("name", "周末徒步"))), "passWord");
        String[][] people = {{"13900000021", "张三"}, {"13900000022", "王五"}, {"13900000023", "李四"}};
        for (String[] p : people) {
            // Logging in each account in turn makes the profile update and the join count for that
            // member.
            StubSession.login(p[0]);
            OkHttpManager.get().postDirect("api/profile/update", new RequestObject<>(Collections.singletonMap("name", p[1])));
            OkHttpManager.get().postDirect("api/activity/join", new RequestObject<>(Collections.singletonMap("passWord", code)));
        }
        // The tests run under the creator's session, so switch back to it last.
        StubSession.login("13900000020");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * The plain caller activity only captures the intent that toActivityResult builds from the
     * members and type. The picker is then built from that intent, so it gets the same extras a
     * real caller would send.
     */
    private static PartnerActivity open(List<PartnerInfo> members, int typeResult) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PartnerActivity.toActivityResult(caller, members, typeResult, 0);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
    }

    private static PartnerMemberFragment page(PartnerActivity activity) {
        // Relies on the picker hosting its list page as its first fragment.
        return (PartnerMemberFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void tap(PartnerMemberFragment page, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // this 480x800 pass findViewHolderForAdapterPosition returns null. The position must also
        // fall within the rows that fit in that height.
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> names(List<PartnerInfo> partners) {
        List<String> out = new ArrayList<>();
        // getShowName gives the text a row displays, so the assertions compare what the user sees.
        for (PartnerInfo p : partners) out.add(PartnerInfo.getShowName(p));
        return out;
    }

    private static List<PartnerInfo> picked(PartnerActivity activity) {
        // Save must finish with RESULT_OK; if the picker refused to save, this assertion fails
        // before the extra is read.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra(PartnerActivity.KEY_RESULT_PARTNER_LIST);
    }

    @Test
    public void contactsByLetterSearchedAndPickedMany() throws Exception {
        PartnerActivity activity = open(new ArrayList<>(), 0);
        PartnerMemberFragment page = page(activity);
        // Contacts load from the server asynchronously, so wait until all three have arrived.
        Waits.until(() -> page.getDatas().size() == 3);
        // The expected order is the picker's letter order, not the order in which the members
        // joined.
        assertEquals(Arrays.asList("李四", "王五", "张三"), names(page.getDatas()));

        EditText search = activity.findViewById(R.id.edt_search);
        // The search filters the page's own data list, so the check can run right after setText.
        search.setText("王");
        assertEquals(Arrays.asList("王五"), names(page.getDatas()));
        // Clearing the text brings back the full list.
        search.setText("");
        assertEquals(3, page.getDatas().size());

        // Rows 0, 2 and 1 are tapped, then row 1 again, which unchecks it. That leaves rows 0 and
        // 2, returned in list order.
        tap(page, 0);
        tap(page, 2);
        tap(page, 1);
        tap(page, 1);
        assertEquals(Arrays.asList("李四", "张三"), names(picked(activity)));
    }

    /** Three members; the first (王五) is the leader. */
    private static List<PartnerInfo> membersWithLeader() {
        List<PartnerInfo> members = new ArrayList<>();
        String[] names = {"王五", "张三", "李四"};
        for (int i = 0; i < names.length; i++) {
            UserInfo user = new UserInfo();
            user.setId("m" + i);
            user.setName(names[i]);
            PartnerInfo member = PartnerInfo.toPartnerInfo(user);
            // Only the first member gets type 0; the other two get type 2.
            member.setType(i == 0 ? 0 : 2);
            members.add(member);
        }
        return members;
    }

    /** Setting a leader takes one member; the locked leader already in place is not returned. */
    @Test
    public void leaderIsSingleChoice() {
        // With type 2 the picker shows the given members in letter order, which puts the type-0
        // member at position 1.
        PartnerActivity activity = open(membersWithLeader(), 2);
        PartnerMemberFragment page = page(activity);
        assertEquals(Arrays.asList("李四", "王五", "张三"), names(page.getDatas()));
        // In this mode a second tap moves the single pick instead of adding one, so only row 2 is
        // returned.
        tap(page, 0);
        tap(page, 2);
        List<PartnerInfo> picked = picked(activity);
        assertEquals(Arrays.asList("张三"), names(picked));
        // A default of -1 makes a missing type extra fail the check instead of passing by chance.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra(PartnerActivity.KEY_RESULT_PARTNER_TYPE, -1));
    }

    /** A page rebuilt after a configuration change keeps its members and picks as before. */
    @Test
    public void pickerKeepsItsPageWhenRecreated() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PartnerActivity.toActivityResult(caller, membersWithLeader(), 2, 0);
        ActivityController<PartnerActivity> controller = Robolectric.buildActivity(PartnerActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup();
        // recreate runs a full destroy and create cycle. The page must then be looked up on the
        // new activity, because the old fragment is gone.
        controller.recreate();
        PartnerMemberFragment page = page(controller.get());
        assertEquals(Arrays.asList("李四", "王五", "张三"), names(page.getDatas()));
        tap(page, 0);
        tap(page, 2);
        assertEquals(Arrays.asList("张三"), names(picked(controller.get())));
    }

    @Test
    public void remarkNameOfAPartner() throws Exception {
        // Fetching the contact list directly yields the same PartnerInfo objects the app builds.
        // The loop keeps the last contact whose name matches.
        PartnerListResult contacts = GsonUtil.json2Obj(OkHttpManager.get().postDirect("api/contact/getlist",
                new RequestObject<>(Collections.singletonMap("maxResultCount", 10))), PartnerListResult.class);
        PartnerInfo wang = null;
        for (PartnerInfo p : PartnerListResult.toPartnerInfos(contacts.getItems(), Collections.emptyList())) {
            if ("王五".equals(p.getName())) wang = p;
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoActivity.toActivity(caller, wang);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        EditText remark = activity.findViewById(R.id.edtRemarkName);

        // A symbol in the remark makes save show a toast and keep the screen open.
        remark.setText("老王#");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("禁止输入特殊字符", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        remark.setText("老王");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // A valid remark is saved on the server before the screen finishes. Both the PartnerInfo
        // that was passed in and the server's list must then hold the new remark.
        Waits.until(activity::isFinishing);
        assertEquals("老王", wang.getRemarkName());
        String list = OkHttpManager.get().postDirect("api/contact/getlist", new RequestObject<>(Collections.singletonMap("maxResultCount", 10)));
        // This compares raw JSON text, so it depends on the server writing the field with no
        // spaces around the colon.
        assertTrue(list.contains("\"remarkName\":\"老王\""));
    }
}
