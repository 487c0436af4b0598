/*
 * Builds a three-row RecyclerView whose rows are SwipeItemLayouts holding a full-width text and a
 * 150 px button, attaches SwipeItemLayout's item touch listener, and drives it with raw touch
 * events. The touch helper idles the main looper after each event, so scrolls animated on it
 * settle before the next event or assertion.
 */
package com.brivaren.spark.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A track row (content, then a delete button) opens to show the button when swiped left, as the
 * track lists set it up, and closes at a touch elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeItemLayoutTest {

    @Test
    public void swipeLeftRevealsDeleteButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The swipe is routed through this listener on the list, which is why the events below are
        // dispatched to the list rather than to the row.
        list.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                SwipeItemLayout row = new SwipeItemLayout(activity);
                row.addView(new TextView(activity), new ViewGroup.LayoutParams(-1, 100));
                // The button's 150 px width is how far an open row scrolls, as asserted after the
                // swipe.
                row.addView(new Button(activity), new ViewGroup.LayoutParams(150, -1));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list);
        // Exact 480 by 800 specs and a layout create and place the rows, so getChildAt and getTop
        // return real values.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The second row is swiped so the first row is left as somewhere else to tap.
        SwipeItemLayout row = (SwipeItemLayout) list.getChildAt(1);
        // 50 px below the row's top, inside the 100 px text.
        float y = row.getTop() + 50;

        // A 100 px drag left, from x 400 to 300, is shorter than the 150 px button, yet after
        // release the row ends fully open at 150.
        touch(list, MotionEvent.ACTION_DOWN, 400, y);
        touch(list, MotionEvent.ACTION_MOVE, 360, y);
        touch(list, MotionEvent.ACTION_MOVE, 300, y);
        touch(list, MotionEvent.ACTION_UP, 300, y);
        assertEquals(150, row.getScrollX());

        // A tap in the first row, outside the open one, closes it back to scroll 0.
        touch(list, MotionEvent.ACTION_DOWN, 100, 10);
        touch(list, MotionEvent.ACTION_UP, 100, 10);
        assertEquals(0, row.getScrollX());
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        // 300 ms on the paused main looper lets any scroll animation started by the event finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
