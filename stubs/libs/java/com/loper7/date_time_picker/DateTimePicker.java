// Stand-in for DateTimePicker (com.github.loperSeven:DateTimePicker, served by no registry), written from the app's callers.
package com.loper7.date_time_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row of NumberPickers, one for each displayed field (display types 0 year, 1 month, 2 day,
 * 3 hour, 4 minute, 5 second), starting at the present time. The time never goes below the
 * minimum; every change, and setting the listener, reports the time in milliseconds.
 */
public class DateTimePicker extends LinearLayout {
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final NumberPicker[] mPickers = new NumberPicker[UNITS.length];
    private final Calendar mCalendar = Calendar.getInstance();
    private long mMinMillisecond;
    private Function1<Long, Unit> mListener;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < mPickers.length; i++) {
            String unit = UNITS[i];
            NumberPicker picker = new NumberPicker(context);
            picker.setFormatter(value -> value + unit);
            picker.setOnValueChangedListener((p, oldValue, newValue) -> onPicked());
            mPickers[i] = picker;
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        update();
    }

    public void setMinMillisecond(long millisecond) {
        mMinMillisecond = millisecond;
        update();
    }

    /** Shows only the fields named in types. */
    public void setDisplayType(int[] types) {
        for (int i = 0; i < mPickers.length; i++) {
            boolean shown = false;
            for (int type : types) {
                shown |= type == i;
            }
            mPickers[i].setVisibility(shown ? VISIBLE : GONE);
        }
    }

    public void setOnDateTimeChangedListener(Function1<Long, Unit> listener) {
        mListener = listener;
        update();
    }

    private void onPicked() {
        int day = mPickers[2].getValue();
        mCalendar.set(mPickers[0].getValue(), mPickers[1].getValue() - 1, 1,
                mPickers[3].getValue(), mPickers[4].getValue(), mPickers[5].getValue());
        mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        update();
    }

    /** Raises the time to the minimum, shows it in the pickers and reports it. */
    private void update() {
        if (mCalendar.getTimeInMillis() < mMinMillisecond) {
            mCalendar.setTimeInMillis(mMinMillisecond);
        }
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(mMinMillisecond);
        int minYear = min.get(Calendar.YEAR);
        show(0, minYear, minYear + 100, mCalendar.get(Calendar.YEAR));
        show(1, 1, 12, mCalendar.get(Calendar.MONTH) + 1);
        show(2, 1, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        show(3, 0, 23, mCalendar.get(Calendar.HOUR_OF_DAY));
        show(4, 0, 59, mCalendar.get(Calendar.MINUTE));
        show(5, 0, 59, mCalendar.get(Calendar.SECOND));
        if (mListener != null) {
            mListener.invoke(mCalendar.getTimeInMillis());
        }
    }

    private void show(int field, int minValue, int maxValue, int value) {
        NumberPicker picker = mPickers[field];
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }
}
