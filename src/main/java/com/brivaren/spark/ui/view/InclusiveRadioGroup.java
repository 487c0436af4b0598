/*
 * Links every RadioButton found at any depth when the layout finishes inflating. Each button gets
 * the shared mChildListener, which turns a check into a call to check. check records the id, walks
 * the tree again so that only the button with that id stays checked, and then notifies the group
 * listener. Only buttons present when inflation finishes are bound.
 */
package com.brivaren.spark.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside it: checking one unchecks the others.
 */
public class InclusiveRadioGroup extends LinearLayout {
    /**
     * Id of the checked button, or View.NO_ID. It starts from a button the layout marks checked.
     */
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Only a check acts. The unchecks that check() causes on the other buttons come back here with
     * false and are ignored.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener = (button, isChecked) -> {
        if (isChecked) {
            check(button.getId());
        }
    };

    public InclusiveRadioGroup(Context context) {
        super(context);
    }

    public InclusiveRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindButtons(this);
    }

    private void bindButtons(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
                // A button the layout already checks becomes the starting selection, so a later
                // check on its id does nothing.
                if (((RadioButton) child).isChecked()) {
                    mCheckedId = child.getId();
                }
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child);
            }
        }
    }

    /**
     * Sets each button to whether its id equals id; an id that no button has unchecks all of them.
     */
    private void setChecked(ViewGroup parent, int id) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(child.getId() == id);
            } else if (child instanceof ViewGroup) {
                setChecked((ViewGroup) child, id);
            }
        }
    }

    public void check(int id) {
        // Re-checking the current id returns early, so the listener fires only on a change.
        if (id == mCheckedId) {
            return;
        }
        mCheckedId = id;
        setChecked(this, id);
        if (mOnCheckedChangeListener != null) {
            // The listener runs after all buttons have been updated.
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(InclusiveRadioGroup group, int checkedId);
    }
}
