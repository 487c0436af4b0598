/*
 * Tests the equipment screens end to end. A list is created with a title, contents, one photo from
 * the gallery and one tag, then reopened from the user's lists and edited. The gallery is bypassed
 * by handing a temporary image straight to the picture library's static result listener. Each step
 * is checked both on screen and by reading the stored list back from a server started for the
 * test.
 */
package com.brivaren.spark.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.spark.R;
import com.brivaren.spark.Waits;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.ui.activity.personal.EquipmentActivity;
import com.brivaren.spark.ui.activity.personal.EquipmentEditActivity;
import com.brivaren.stub.server.StubServer;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/**
 * An equipment list created with a photo picked from the gallery and a tag, then edited from the
 * user's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // StubSession starts the server and points requests at it; login must follow so the lists
        // belong to this user.
        server = StubSession.start(new File("stubs/server/data.json"));
        StubSession.login("13900000020");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Reads the user's lists from the server with no request body and asserts there is exactly
     * one, so every check sees the list this test created.
     */
    private static JSONObject onlyList() throws Exception {
        JSONArray items = new JSONObject(OkHttpManager.get().postDirect("api/equipment/getlist", null)).getJSONArray("items");
        assertEquals(1, items.length());
        return items.getJSONObject(0);
    }

    @Test
    public void createWithPhotoThenEdit() throws Exception {
        // The controller is kept so the lists screen can be paused and resumed later to reload.
        ActivityController<EquipmentActivity> controller = Robolectric.buildActivity(EquipmentActivity.class).setup();
        EquipmentActivity lists = controller.get();
        lists.findViewById(R.id.btn_add).performClick();
        Intent create = shadowOf(lists).getNextStartedActivity();
        EquipmentEditActivity editor = Robolectric.buildActivity(EquipmentEditActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.edt_title)).setText("冬季登山");
        ((EditText) editor.findViewById(R.id.edt_content)).setText("冰爪、雪套、头灯");

        // the add cell opens the gallery; the picked photo is uploaded
        GridView pictures = editor.findViewById(R.id.grid_view);
        // populateItems creates the grid's views so that item 0, the add cell, can be clicked to
        // open the gallery.
        shadowOf(pictures).populateItems();
        shadowOf(pictures).performItemClick(0);
        // A small temporary file with a PNG-like header is enough for the upload path.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getAbsolutePath());
        // Delivers the picked photo through the library's static listener, as a finished gallery
        // pick would.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        // Two cells means the uploaded photo plus the add cell.
        Waits.until(() -> pictures.getAdapter().getCount() == 2);

        GridView tags = editor.findViewById(R.id.gv_tag);
        // getView builds the tag cell at position 1 directly and checks its box; the server must
        // then store that tag's name.
        tags.getAdapter().getView(1, null, tags).findViewById(R.id.chb_tag).performClick();
        editor.findViewById(R.id.btn_confirm).performClick();
        Waits.until(editor::isFinishing);

        JSONObject saved = onlyList();
        assertEquals("冬季登山", saved.getString("name"));
        assertEquals("登山", saved.getString("tags"));
        assertEquals(1, saved.getJSONArray("pictures").length());

        // back on the lists, the new one is there; a tap edits it
        shadowOf(lists).clearNextStartedActivities();
        controller.pause().resume();
        RecyclerView recycler = lists.findViewById(R.id.recycler_view);
        Waits.until(() -> recycler.getAdapter().getItemCount() == 1);
        // Measuring and laying out gives the RecyclerView child views to click.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 1000);
        recycler.getChildAt(0).findViewById(R.id.item_layout).performClick();
        Intent edit = shadowOf(lists).getNextStartedActivityForResult().intent;
        EquipmentEditActivity editor2 = Robolectric.buildActivity(EquipmentEditActivity.class, edit).setup().get();
        assertEquals("冬季登山", ((EditText) editor2.findViewById(R.id.edt_title)).getText().toString());
        // The editor opens with the saved photo, shown again as photo plus add cell.
        assertEquals(2, ((GridView) editor2.findViewById(R.id.grid_view)).getAdapter().getCount());
        ((EditText) editor2.findViewById(R.id.edt_content)).setText("冰爪、雪套、头灯、保温壶");
        editor2.findViewById(R.id.btn_confirm).performClick();
        Waits.until(editor2::isFinishing);

        // The result carries the updated EquipmentInfo back to the lists, and the server holds the
        // same contents.
        assertEquals(Activity.RESULT_OK, shadowOf(editor2).getResultCode());
        EquipmentInfo returned = shadowOf(editor2).getResultIntent().getParcelableExtra("equipment_info");
        assertEquals("冰爪、雪套、头灯、保温壶", returned.getContent());
        assertEquals("冰爪、雪套、头灯、保温壶", onlyList().getString("content"));
        // The stored image is an http URL, so the photo was uploaded rather than kept as a local
        // path.
        assertTrue(onlyList().getString("images").startsWith("http://"));
    }
}
