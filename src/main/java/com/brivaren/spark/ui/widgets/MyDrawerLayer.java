/*
 * Lays out a drawer made of three children in XML order: a full-size background, a content panel,
 * and a handle that hangs from the panel's bottom edge. A ViewDragHelper drags only the handle,
 * and every vertical move is copied onto the panel so the two travel together. On release they
 * slide open or closed, one frame at a time through computeScroll.
 */
package com.brivaren.spark.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.brivaren.common.util.CommonLog;

public class MyDrawerLayer extends FrameLayout {
    public MyDrawerLayer(@NonNull Context context) {
        super(context);
        init();
    }

    public MyDrawerLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both views stay null until onFinishInflate runs, and measuring, layout and dragging all read
     * them.
     */
    View viewIndex;
    View viewSubContent;
    ViewDragHelper dragHelper;

    /**
     * minShowHei is how much of the panel stays visible when closed. minTop and maxTop are the
     * panel's closed and open tops.
     */
    int minShowHei = 0;
    int minTop = 0;
    int maxTop = 0;

    private void init() {
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == viewIndex;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                if (child == viewIndex) {
                    // The handle's vertical position has no bound, so it can be dragged past
                    // either rest point; the release settles it back.
                    return top;
                }
                return child.getTop();
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                if (releasedChild == viewIndex) {
                    // Settle the panel open or closed from how far it sits above maxTop, then
                    // shift the target to the dragged view's top. Example with maxTop 0 and panel
                    // height 800: a panel top of -300 gives 300, which is under 400, so the panel
                    // settles at 0. A panel top of -500 settles the panel at minTop.
                    int top = maxTop - viewSubContent.getTop();
                    top = top < viewSubContent.getMeasuredHeight() / 2 ? maxTop : minTop;
                    // The gap between handle and panel never changes, so the handle's target is
                    // the panel target plus that gap. With a panel 800 tall the handle rests at
                    // 800 when open.
                    top += releasedChild.getTop() - viewSubContent.getTop();
                    dragHelper.smoothSlideViewTo(releasedChild, releasedChild.getLeft(), top);
                    invalidate();
                } else {
                    super.onViewReleased(releasedChild, xvel, yvel);
                }
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                // dy is the handle's real move, so offsetting the panel by the same amount keeps
                // it attached above the handle.
                viewSubContent.offsetTopAndBottom(dy);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CommonLog.e("###", "onMeaSure()");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        maxTop = 0;
        // super.onMeasure has already measured the children. A panel 800 tall with minShowHei 0
        // gives minTop -800, fully above the view.
        minTop = -viewSubContent.getMeasuredHeight() + minShowHei;

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        CommonLog.e("###", "onLayout()" + String.format("l=%d,t=%d,r=%d,b=%d", l, t, r, b));
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (i == 0)
                childAt.layout(0, 0, r - l, b - t);
            if (i == 1)
                childAt.layout(0, minTop, r - l, minTop + childAt.getMeasuredHeight());
            if (i == 2) {
                CommonLog.e("###", String.format("wid=%d,hei=%d,mWid=%d,mHei=%d", childAt.getWidth(), childAt.getHeight(), childAt.getMeasuredWidth(), childAt.getMeasuredHeight()));
                CommonLog.e("###", "subconte.bottom=" + viewSubContent.getBottom());
                int left = (r - l - childAt.getMeasuredWidth()) / 2;
                childAt.layout(left, viewSubContent.getBottom(), left + childAt.getMeasuredWidth(), viewSubContent.getBottom() + childAt.getMeasuredHeight());
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming here, so the helper can track a drag
        // even when no child consumed the down event.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        CommonLog.e("###", "onFinishInflate()");
        // Children are taken by index, so the layout must declare at least three of them in this
        // order.
        viewSubContent = getChildAt(1);
        viewIndex = getChildAt(2);
    }
}
