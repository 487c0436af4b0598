/*
 * Presents a bottom-anchored, full-width action sheet with cancel, locate and edit-remark entries.
 * Cancel only dismisses; the other two dismiss and then forward the clicked view to the listener
 * passed to the constructor, which can tell them apart by view id.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivaren.spark.R;

public class TaskSettingActionDialog extends Dialog {
    
    View rootView;

    View.OnClickListener onClickListener;

    public TaskSettingActionDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.BottomTransDialog);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_task_setting_action, null);
        setContentView(rootView);
        // Wires the click handler from TaskSettingActionDialog_ViewBinding, and must follow
        // setContentView so the decor view already holds the inflated layout.
        ButterKnife.bind(this);
        initWindowParams();

        this.onClickListener = onClickListener;
    }

    void initWindowParams() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        // Measuring with unspecified specs lets the root take its natural size, and its measured
        // height becomes the window height so the sheet is exactly as tall as its content.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        params.height = rootView.getMeasuredHeight();

        dialogWindow.setAttributes(params);
        rootView.invalidate();
    }

    @OnClick({R.id.tv_cancel, R.id.tv_locate, R.id.tv_edit_remark})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_locate:
            case R.id.tv_edit_remark:
                dismiss();
                onClickListener.onClick(view);
                break;

        }
    }
}
