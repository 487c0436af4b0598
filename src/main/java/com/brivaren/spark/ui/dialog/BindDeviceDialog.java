package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brivaren.spark.R;

/**
 * Offered by the task forms when no radio is connected: btn1 goes on without one (its text set
 * by setText, "发起任务" by default), btn2 goes to pairing. Either button dismisses the dialog and
 * is handed to the click listener.
 */
public class BindDeviceDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener clickListener;

    public BindDeviceDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_bind_device);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        Window dialogWindow = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    public BindDeviceDialog setText(String text) {
        ((Button) findViewById(R.id.btn1)).setText(text);
        return this;
    }

    public BindDeviceDialog setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
