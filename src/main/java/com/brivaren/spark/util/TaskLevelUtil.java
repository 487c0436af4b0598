/*
 * Maps a zero-based task level to a display label and a background drawable, and applies both to a
 * TextView. The label shows level + 1, so LEVEL_ONE (0) reads "1级" and LEVEL_THREE (2) reads "3级".
 */
package com.brivaren.spark.util;

import android.widget.TextView;

import com.brivaren.spark.R;

public class TaskLevelUtil {

    public static final int LEVEL_ONE = 0;
    public static final int LEVEL_TWO = 1;
    public static final int LEVEL_THREE = 2;

    public static String getLevelText(int level) {
        return String.format("%d级", level + 1);
    }

    public static void setLevelTextView(TextView textView, int level) {
        if (textView != null) {
            textView.setText(getLevelText(level));
            textView.setBackgroundResource(getBackgroundResource(level));
        }
    }

    /**
     * Any value other than 0 or 1, including negative ones, falls through to green, while
     * getLevelText still prints it, e.g. -1 gives "0级".
     */
    public static int getBackgroundResource(int level) {
        if (level == LEVEL_ONE) {
            return R.drawable.shape_25_red;
        } else if (level == LEVEL_TWO) {
            return R.drawable.shape_25_blue;
        } else {
            return R.drawable.shape_25_green;
        }
    }
}
