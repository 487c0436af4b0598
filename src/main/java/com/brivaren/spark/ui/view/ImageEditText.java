/*
 * Puts a clear drawable in the right compound slot only while the field has text. The constructor
 * picks the drawable, and a TextWatcher calls updateClearImage after each edit. onTouchEvent
 * treats a finger lifted over the right end, while the drawable is shown, as a tap on it and
 * empties the text; that edit then hides the drawable again.
 */
package com.brivaren.spark.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.brivaren.spark.R;

/**
 * An EditText with a clear image at its right end, shown while there is text; tapping it
 * empties the field. The image is the layout's drawableRight, or a default one.
 */
public class ImageEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ImageEditText(Context context) {
        this(context, null);
    }

    public ImageEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ImageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of getCompoundDrawables is the right drawable; icon_edit_clear is used when the
        // layout sets none.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.icon_edit_clear);
        }
        // setCompoundDrawables uses each drawable's current bounds, unlike the WithIntrinsicBounds
        // variant, so the bounds must be set here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Called once here so the field starts correct whether or not it was created with text.
        updateClearImage();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearImage();
            }
        });
    }

    private void updateClearImage() {
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(d[0], d[1], length() > 0 ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is the rightmost strip, as wide as the drawable plus the right padding. In
        // a 400 px field with 20 px padding and a 48 px icon, a lift at x ≥ 332 clears the text.
        // Only the lift counts, and y is not checked.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            // The lift is consumed, so EditText's own handling does not also see it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
