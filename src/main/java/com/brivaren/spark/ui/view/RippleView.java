/*
 * Draws three concentric filled circles that grow from the centre and fade as they grow, while the
 * animation started by startAnimation runs. The animator loops a fraction from 0 to 1 every 2.4 s
 * and redraws on each step, and onDraw offsets each ring by a third of the cycle. stopAnimatoin,
 * which also runs on detach, cancels the animator and clears the drawing.
 */
package com.brivaren.spark.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.brivaren.spark.R;

/**
 * Rings spreading from the centre while a search runs (Bluetooth scan).
 */
public class RippleView extends View {

    private static final int RINGS = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /**
     * Current point in the 0..1 cycle, set on each animator update.
     */
    private float mFraction;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void startAnimation() {
        // Stops any running animator first, so two never drive the view at once.
        stopAnimatoin();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2400);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(a -> {
            mFraction = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnimatoin() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mFraction = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimatoin();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while stopped; this is how stopAnimatoin's invalidate clears the rings.
        if (mAnimator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Rings sit a third of the cycle apart: at fraction 0.5 they are at 0.5, 0.833 and
            // 0.167 of the maximum radius, and each wraps back to 0 after 1.
            float f = (mFraction + (float) i / RINGS) % 1f;
            // Alpha falls linearly from 160 at the centre to 0 at the largest radius, so each ring
            // fades out as it reaches the edge.
            mPaint.setAlpha((int) (160 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * f, mPaint);
        }
    }
}
