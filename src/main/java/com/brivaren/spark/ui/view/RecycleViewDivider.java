/*
 * Reserves space after each item in getItemOffsets and paints a filled rectangle of the divider
 * colour into that space in onDraw. Both methods branch on mOrientation the same way, so the
 * painted strip falls in the gap reserved for it. Every visible child gets a divider, including
 * the last.
 */
package com.brivaren.spark.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider line after each item. The orientation is the line's own: HORIZONTAL draws a line
 * under each row of a vertical list, VERTICAL a line right of each item of a horizontal list.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Compared with LinearLayoutManager.HORIZONTAL; any other value takes the VERTICAL branch.
     */
    private final int mOrientation;
    private final int mDividerSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * dividerSize is a thickness in pixels, used both as the gap and as the strip's width.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerSize, @ColorInt int dividerColor) {
        mOrientation = orientation;
        mDividerSize = dividerSize;
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // Horizontal lines add space below each item; otherwise the space goes to the item's
            // right.
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // The strip starts just past the child's bottom margin and moves with its
                // translation, so it follows items while they animate. A child ending at 300 with
                // margin 8 and size 2 gets a strip from 308 to 310.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                // The strip spans the list's width inside its padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerSize, mPaint);
            } else {
                // Same as the branch above, turned sideways: the strip starts past the right
                // margin and spans the padded height.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + mDividerSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
