/*
 * Checks that sliding a finger down the side bar reports a letter only when the letter under the
 * finger changes.
 */
package com.brivaren.spark.ui.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.brivaren.spark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact list's letter index reports the letter under the finger, once per letter.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

    @Test
    public void slidingReportsEachLetterOnce() {
        SideBar bar = new SideBar(RuntimeEnvironment.getApplication());
        bar.setFirstLetters(Arrays.asList(bar.getResources().getStringArray(R.array.lettes)));
        // A 20 by 270 px frame; the y values below are positions inside it.
        bar.layout(0, 0, 20, 270);
        List<String> letters = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(letters::add);

        // 25 and 28 lie under the same letter, so the second touch adds nothing; 265, near the
        // bottom edge, lies under "#".
        touch(bar, MotionEvent.ACTION_DOWN, 25);
        touch(bar, MotionEvent.ACTION_MOVE, 28);
        touch(bar, MotionEvent.ACTION_MOVE, 265);
        touch(bar, MotionEvent.ACTION_UP, 265);

        assertEquals(Arrays.asList("C", "#"), letters);
    }

    private static void touch(SideBar bar, int action, float y) {
        // Both event times are now; x 10 is inside the bar's 20 px width.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }
}
