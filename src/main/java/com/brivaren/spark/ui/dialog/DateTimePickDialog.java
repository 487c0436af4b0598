/*
 * An abstract bottom-sheet dialog around a DateTimePicker that only allows times from the current
 * moment on. Each change the picker reports is kept in mCurrentMillisecond. Confirm formats that
 * value as "yyyy-MM-dd HH:mm", passes both forms to the subclass's onDateTimeSelected and
 * dismisses. The title is stored and applied in show().
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.loper7.date_time_picker.DateTimePicker;

import java.text.SimpleDateFormat;

public abstract class DateTimePickDialog extends Dialog {

    TextView tvTitle;

    /**
     * Holds the last value reported by the picker's change listener; confirm reads it from here.
     */
    private long mCurrentMillisecond;

    public DateTimePickDialog(Context context) {
        this(context, R.style.BottomDialog);
    }

    public DateTimePickDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_date_time_pick);
        tvTitle = findViewById(R.id.tv_title);
        DateTimePicker dateTimePicker = findViewById(R.id.date_time_picker);
        dateTimePicker.setMinMillisecond(System.currentTimeMillis());
        dateTimePicker.setDisplayType(new int[]{0, 1, 2, 3, 4});
        dateTimePicker.setOnDateTimeChangedListener(millisecond -> {
            mCurrentMillisecond = millisecond;
            // The listener is a function type that expects a return value, so the Java lambda
            // returns null.
            return null;
        });
        findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());
        // Uses the device's default locale and time zone when formatting the confirmed millisecond
        // value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            onDateTimeSelected(sdf.format(mCurrentMillisecond), mCurrentMillisecond);
            dismiss();
        });
        Window window = getWindow();
        // Together with MATCH_PARENT width and zero offsets, this pins the dialog full-width to
        // the screen bottom.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private String mTitle;

    public void setTitle(String title) {
        // Only stores the title; it reaches the view in show(), so calling this while the dialog
        // is showing changes nothing until the next show.
        mTitle = title;
    }

    @Override
    public void show() {
        super.show();
        // A null or empty title leaves whatever text the layout already holds.
        if (tvTitle != null && !TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        }
    }

    public abstract void onDateTimeSelected(String dateTimeStr, long millisecond);

}
