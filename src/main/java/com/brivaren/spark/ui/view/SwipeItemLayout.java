/*
 * Lays out a row's first child at the full offered width and the remaining children side by side
 * to its right, so scrolling the row horizontally slides the content away and brings the menu into
 * view. The nested listener is attached to a RecyclerView. On each down it picks the row under the
 * finger, and it takes over horizontal drags once they pass the touch slop. It scrolls that row by
 * the finger's travel, clamped to the menu width, and on release animates it open or shut through
 * smoothScrollTo. It remembers one opened row: a down anywhere but on that row's visible menu
 * closes it and swallows the rest of that gesture.
 */
package com.brivaren.spark.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row whose first child is the content and whose other children are a menu (e.g. a delete
 * button) laid out right of it; dragging the row left reveals the menu. The drags of a
 * RecyclerView's rows are handled by {@link OnSwipeItemTouchListener}.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * Kept so that a new smoothScrollTo can cancel the running animation, rather than two
     * animators writing scrollX at once.
     */
    private ValueAnimator mAnimator;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // The height comes from the content child measured at exactly the row's width; with no
        // children it stays 0.
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        // Every menu child is forced to the content's height. A fixed layout width is measured
        // exactly, while match_parent or wrap_content measure unbounded, because the parent spec
        // passed in is UNSPECIFIED.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width);
            menu.measure(widthSpec, heightSpec);
        }
        // Padding is added to the height only; horizontal padding is applied neither here nor in
        // onLayout.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from x=0, whatever l is. For example, a 1080px content
        // and a 200px button put the button at 1080..1280, off screen until scrollX reaches 200.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** The width of the menu, the farthest the row scrolls. */
    int getMenuWidth() {
        // Sums the measured widths of all children after the first: a 200px and a 150px button let
        // the row open to scrollX 350. It is 0 before measuring or when there is no menu.
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            w += getChildAt(i).getMeasuredWidth();
        }
        return w;
    }

    boolean isOpen() {
        // Any positive scroll counts as open, including a row that is partly dragged or
        // mid-animation.
        return getScrollX() > 0;
    }

    void smoothScrollTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Animates from wherever a drag left the scroll, over 200 ms; each frame also resets the
        // vertical scroll to 0.
        mAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        mAnimator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        mAnimator.start();
    }

    void open() {
        smoothScrollTo(getMenuWidth());
    }

    void close() {
        smoothScrollTo(0);
    }

    /**
     * Drags the rows of a RecyclerView that are SwipeItemLayouts. One row is open at a time:
     * a touch anywhere but on the open row's menu closes it.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        /**
         * Distance a finger must move before a gesture can become a row drag.
         */
        private final int mTouchSlop;
        /**
         * Row under the last down; null when the touch hit a gap or a child that is no
         * SwipeItemLayout.
         */
        private SwipeItemLayout mTouched;
        /**
         * Row last released past half its menu; cleared when a later down closes it.
         */
        private SwipeItemLayout mOpened;
        private float mDownX, mDownY;
        /**
         * The touched row's scrollX at the down, so a drag on an open row carries on from its
         * current offset.
         */
        private int mStartScroll;
        private boolean mDragging;
        /**
         * Set when a down only served to close the open row; every later event of that gesture is
         * then intercepted and ignored.
         */
        private boolean mSwallow;

        public OnSwipeItemTouchListener(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = e.getX();
                    mDownY = e.getY();
                    mDragging = false;
                    mSwallow = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    mTouched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (mOpened != null && mOpened.isOpen()) {
                        // Inside the row, the menu starts at x = width - scrollX. With width 1080
                        // and scrollX 350 that is 730, so a touch at 730 or further right on the
                        // opened row lands on the menu and passes through to its buttons.
                        boolean onMenu = mTouched == mOpened && e.getX() - mOpened.getLeft() >= mOpened.getWidth() - mOpened.getScrollX();
                        if (!onMenu) {
                            mOpened.close();
                            mOpened = null;
                            mSwallow = true;
                            // Intercepting the down sends the whole gesture to onTouchEvent, where
                            // mSwallow makes it do nothing, so the tap that closes a row does not
                            // also click it.
                            return true;
                        }
                    }
                    if (mTouched != null) {
                        mStartScroll = mTouched.getScrollX();
                    }
                    // Not intercepting lets the row's children receive the down, so a plain tap
                    // still clicks.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - mDownX;
                    // A drag is taken over only when the horizontal travel beats both the slop and
                    // the vertical travel; mostly vertical moves stay with the list's scrolling.
                    if (mTouched != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
                        mDragging = true;
                        // Keeps ancestors from stealing the horizontal drag, for example a parent
                        // that pages sideways.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                default:
                    // Up and other actions are intercepted only for a swallowed gesture.
                    return mSwallow;
            }
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (mSwallow || !mDragging || mTouched == null) {
                return;
            }
            int menuWidth = mTouched.getMenuWidth();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left raises the scroll. From 0, a 120px move left (dx
                    // -120) gives x 120. The clamp keeps the row between closed (0) and fully open
                    // (menuWidth).
                    int x = (int) (mStartScroll - (e.getX() - mDownX));
                    mTouched.scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Past half the menu the row snaps open and becomes the remembered row;
                    // otherwise it closes. With a 350px menu, 180 opens and 170 closes. A cancel
                    // is treated like a release.
                    if (mTouched.getScrollX() > menuWidth / 2) {
                        mTouched.open();
                        mOpened = mTouched;
                    } else {
                        mTouched.close();
                    }
                    mDragging = false;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
