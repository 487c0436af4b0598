/*
 * Abstract bottom sheet with a wheel of strings; Confirm passes the pending string to
 * onDataSelected and dismisses, and Cancel only dismisses. The picker must already hold its data
 * before show(data) runs, because setSelectItem reads that data to choose the matching item or
 * fall back to the first.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.brivaren.spark.R;
import com.brivaren.spark.wheelpicker.WheelPicker;

public abstract class WorkFreqDialog extends Dialog {
    private WheelPicker pickView;

    /**
     * Null until the wheel reports a selection or setSelectItem runs; Confirm passes it on
     * unchanged.
     */
    private String mSelectedData;

    public WorkFreqDialog(@NonNull Context context) {
        this(context, R.style.BottomDialog);
    }

    public WorkFreqDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_work_freq);

        pickView = findViewById(R.id.wheel_picker_view);

        pickView.setOnItemSelectedListener((picker, data, position) -> {
            if (data instanceof String) {
                mSelectedData = (String) data;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());

        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            onDataSelected(mSelectedData);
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


    /**
     * The picker must hold at least one item, or get(0) below throws; data must be non-null for
     * the equals check in the loop.
     */
    public void setSelectItem(String data) {
        // the wheel shows its first item when the data isn't one of them
        mSelectedData = pickView.getData().contains(data) ? data : (String) pickView.getData().get(0);
        // post defers moving the wheel until the view's queue runs it, while the pending value is
        // set at once, so Confirm sees it even before the wheel moves.
        pickView.post(() -> {
            if (!pickView.getData().contains(data)) {
                pickView.setSelectedItemPosition(0, true);
            }
            // The first exact match wins and stops the loop; with no match, the wheel stays at the
            // first item chosen above.
            for (int i = 0; i < pickView.getData().size(); i++) {
                String item = (String) pickView.getData().get(i);
                if (data.equals(item)) {
                    pickView.setSelectedItemPosition(i, true);
                    break;
                }
            }
        });
    }

    public void show(String data) {
        super.show();
        // The dialog is shown before selecting so the picker is attached when the posted move
        // runs.
        setSelectItem(data);
    }

    public abstract void onDataSelected(String content);
}
