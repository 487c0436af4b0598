package com.brivaren.spark.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.brivaren.spark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A scroll wheel of items (shown by their text). The items come from setData or from the
 * layout's wheel_data string-array; each change of the centre item is reported to the listener.
 */
public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List mData = new ArrayList();
    private OnItemSelectedListener mListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelPicker);
        int dataRes = a.getResourceId(R.styleable.WheelPicker_wheel_data, 0);
        a.recycle();
        if (dataRes != 0) {
            setData(Arrays.asList(getResources().getStringArray(dataRes)));
        }
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mListener != null && newVal < mData.size()) {
                mListener.onItemSelected(this, mData.get(newVal), newVal);
            }
        });
    }

    public void setData(List data) {
        mData = data == null ? new ArrayList() : data;
        String[] texts = new String[Math.max(1, mData.size())];
        Arrays.fill(texts, "");
        for (int i = 0; i < mData.size(); i++) {
            texts[i] = String.valueOf(mData.get(i));
        }
        // the old texts must go before the range may change
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        setWrapSelectorWheel(false);
    }

    public List getData() {
        return mData;
    }

    /** Moves to the position (kept in range) without reporting it. */
    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public void setSelectedItemPosition(int position, boolean animated) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return mListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }
}
