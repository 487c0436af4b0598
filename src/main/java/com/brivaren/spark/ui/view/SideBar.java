/*
 * Draws a column of strings, each in an equal slice of the view's height, and maps a touch's y
 * position to one of those slices. mChoose holds the touched index: onDraw highlights it, and the
 * listener hears about it only when it changes. Lifting or cancelling the touch clears the
 * highlight without a report.
 */
package com.brivaren.spark.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brivaren.spark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The A–Z index at the side of a contact list: touching or sliding over a letter reports it.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final List<String> mLetters = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index into mLetters of the letter under the finger, or -1 when none.
     */
    private int mChoose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * Copies the list and clears the highlight. Until this is called, the bar draws nothing and
     * ignores touches.
     */
    public void setFirstLetters(List<String> letters) {
        mLetters.clear();
        mLetters.addAll(letters);
        mChoose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetters.isEmpty()) {
            return;
        }
        // Each letter gets height / count: 26 letters in a 520 px view get 20 px each.
        float cell = (float) getHeight() / mLetters.size();
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(), i == mChoose ? R.color.colorPrimary : R.color.text_sub_color));
            // Centres the text in its cell. Ascent is negative, so (cell − ascent − descent) / 2
            // puts the middle of the glyphs at the middle of the cell.
            float baseline = cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters the touch is not consumed.
        if (mLetters.isEmpty()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            return true;
        }
        // Picks the slice under y, clamped so that sliding past either end keeps the first or last
        // letter. With 20 letters in 400 px, y = 130 gives 6.5, so index 6; y = 450 gives 22,
        // clamped to 19.
        int index = (int) (event.getY() / getHeight() * mLetters.size());
        index = Math.max(0, Math.min(mLetters.size() - 1, index));
        // Moving within the same slice does not report again.
        if (index != mChoose) {
            mChoose = index;
            invalidate();
            if (mListener != null) {
                mListener.onTouchingLetterChanged(mLetters.get(index));
            }
        }
        // Every other action is consumed, so the bar keeps receiving the moves of the gesture.
        return true;
    }
}
