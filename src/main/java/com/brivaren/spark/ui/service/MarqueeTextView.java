/*
 * Text view that always reports itself focused, so a marquee (scrolling ellipsized text) keeps
 * running without real focus. It also ignores focus losses and skips setText calls that would not
 * change the text, so nothing resets or stops the scroll.
 */
package com.brivaren.spark.ui.service;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Objects;

/**
 * 持续不停的跑马灯textview
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only while focused or selected, so always answering true keeps
        // it scrolling.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus loss is swallowed, so the view never processes an unfocused state that would halt
        // the marquee.
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus loss is ignored for the same reason.
        if (focused) {
            super.onWindowFocusChanged(true);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // setText restarts the marquee from the beginning, so setting equal text is skipped. This
        // avoids a visible jump when the same string is set repeatedly.
        if (!Objects.equals(text, getText()))
            super.setText(text, type);
    }
}
