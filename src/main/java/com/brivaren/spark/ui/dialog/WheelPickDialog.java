/*
 * Abstract bottom sheet with a title and a scrolling wheel of strings; subclasses implement
 * onDataSelected to get the chosen index and text when Confirm is pressed. initData must run with
 * a non-empty list before showing, because it sets the wheel's data and starts the selection at
 * the first item. Scrolling the wheel updates the pending selection, and show(index) schedules the
 * wheel to move to that index. Cancel dismisses without calling back.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivaren.spark.R;
import com.brivaren.spark.wheelpicker.WheelPicker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择框
 */
public abstract class WheelPickDialog extends Dialog {

    private TextView tvTitle;
    private WheelPicker pickView;

    /**
     * Pending choice reported on Confirm; the wheel listener, initData and setSelectItem keep it
     * up to date.
     */
    private String mSelectedData;
    private int mSelectedPosition;

    private List<String> mDatas;

    public WheelPickDialog(@NonNull Context context) {
        this(context, R.style.BottomDialog);
    }

    public WheelPickDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_wheel_pick);

        tvTitle = findViewById(R.id.tv_title);
        pickView = findViewById(R.id.wheel_picker_view);

        pickView.setOnItemSelectedListener((picker, data, position) -> {
            // Items that aren't Strings are ignored, leaving the previous choice in place.
            if (data instanceof String) {
                mSelectedData = (String) data;
                mSelectedPosition = position;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            onDataSelected(mSelectedPosition, mSelectedData);
            dismiss();
        });

        // 调整布局
        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    public void initData(String title, List<String> data) {
        mDatas = data;

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (pickView != null) {
            pickView.setData(mDatas);
        }
        // An empty list throws IndexOutOfBoundsException here.
        mSelectedData = data.get(0);
        mSelectedPosition = 0;
    }

    public void setSelectItem(int index) {
        // The wheel and the pending choice change 100 ms later on the main thread, after show has
        // returned; the index must be below the list size.
        Observable.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe((l) -> {
                    pickView.setSelectedItemPosition(index, true);
                    mSelectedPosition = index;
                    mSelectedData = mDatas.get(index);
                });
    }

    public void show(int index) {
        super.show();
        // A negative index is clamped to the first item.
        if (index < 0) {
            index = 0;
        }
        try {
            setSelectItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onDataSelected(int i, String content);
}
