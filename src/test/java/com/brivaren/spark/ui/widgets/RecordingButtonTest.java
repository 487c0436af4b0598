/*
 * Drives RecordingButton with touch events sent straight to onTouchEvent and advances the paused
 * main looper to cross the hold delay. A listener records each callback in order in events, so
 * each test checks the exact sequence. hold presses and waits, and the release position then
 * decides between sending and cancelling.
 */
package com.brivaren.spark.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;

import com.blankj.utilcode.util.BarUtils;
import com.brivaren.spark.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Hold to talk: recording starts after 200 ms, release sends, release in the cancel zone cancels. */
@RunWith(RobolectricTestRunner.class)
public class RecordingButtonTest {
    /**
     * Callback names in the order they fire, in a fresh list for each test.
     */
    private final List<String> events = new ArrayList<>();
    private RecordingButton button;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permissions are granted before any touch, so the tests see the button with recording
        // allowed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        button = new RecordingButton(activity);
        activity.setContentView(button);
        button.setOnRecordingListener(new RecordingButton.OnRecordingListener() {
            public void onStartRecord() { events.add("start"); }
            public void onFinish() { events.add("finish"); }
            public void onCancelRecord() { events.add("cancel"); }
            public void onStopRecord() { events.add("stop"); }
        });
    }

    private void touch(int action, float x, float y) {
        // Event times are 0 and the event goes to onTouchEvent directly, bypassing dispatch; the
        // coordinates are relative to the button.
        button.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void hold(long ms) {
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // Only time passes after the press, so a start scheduled by the press runs if ms reaches
        // it: 100 stays short of 200, while 250 crosses it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void shortTapRecordsNothing() {
        hold(100);
        touch(MotionEvent.ACTION_UP, 5, 5);
        // The clock runs on 300 ms after the release, so a start still pending from the press
        // would show up in events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("finish"), events);
        assertFalse(button.isRecording());
    }

    @Test
    public void holdRecordsAndReleaseSends() {
        hold(250);
        assertTrue(button.isRecording());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.wave_view) instanceof WaveView);
        // Releasing at the press point, outside the cancel zone, sends.
        touch(MotionEvent.ACTION_UP, 5, 5);
        assertEquals(List.of("start", "stop", "finish"), events);
        assertFalse(dialog.isShowing());
        assertFalse(button.isRecording());
    }

    @Test
    public void releaseInTheCancelZoneCancels() {
        hold(250);
        // Idling lays out the dialog so the cancel zone has a position and a size.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View zone = ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel);
        // Aims the move at the middle of the zone: its y in the dialog, shifted down by the status
        // bar height, plus half its height.
        float y = zone.getY() + BarUtils.getStatusBarHeight() + zone.getHeight() / 2f;
        touch(MotionEvent.ACTION_MOVE, zone.getWidth() / 2f, y);
        // Over the zone, the button's text switches to the release-to-cancel prompt.
        assertEquals("松开 取消", button.getText().toString());
        touch(MotionEvent.ACTION_UP, zone.getWidth() / 2f, y);
        assertEquals(List.of("start", "cancel", "finish"), events);
    }
}
