package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.activity.ContentActivity;

/**
 * First-run consent to the user agreement and privacy policy: "不同意" (btn_cancel) or "同意"
 * (btn_sure). Either button dismisses the dialog and is handed to the click listener; the two
 * names in the text open their pages.
 */
public class ProtocalDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener clickListener;

    public ProtocalDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public ProtocalDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_protocal);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        ContentActivity.linkProtocals(findViewById(R.id.tv_content));
        Window dialogWindow = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    public ProtocalDialog setClickListener(View.OnClickListener listener) {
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
