/*
 * A delete-user confirmation dialog sized to 80% of the display width. The sure button stays
 * disabled and grey until the agreement checkbox is checked. The protocol link opens
 * ContentActivity, cancel only dismisses, and sure dismisses and then forwards the click to the
 * stored listener.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.brivaren.spark.R;
import com.brivaren.spark.ui.activity.ContentActivity;

public class DeleteUserDialog extends Dialog implements View.OnClickListener {

    private Button btn1;
    private Button btn2;
    private CheckBox rbtnAggree;
    private View.OnClickListener clickListener;

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    public DeleteUserDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public DeleteUserDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_delete_user);
        btn1 = findViewById(R.id.btn_cancel);
        btn2 = findViewById(R.id.btn_sure);
        rbtnAggree = findViewById(R.id.rbtn_aggree);
        rbtnAggree.setOnCheckedChangeListener((buttonView, isChecked) -> setEnableSureBtn(isChecked));
        // The checkbox listener fires only on changes, so this call sets the disabled look for the
        // initial unchecked state.
        setEnableSureBtn(false);
        btn1.setOnClickListener(view -> dismiss());
        // Only the sure button goes through onClick; cancel bypasses the stored listener.
        btn2.setOnClickListener(this::onClick);
        findViewById(R.id.tv_protocal).setOnClickListener(view -> {
            ContentActivity.toDeleteUserProtocal(getContext());
        });
        Window dialogWindow = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    /**
     * Returns this for chaining, as in new
     * DeleteUserDialog(context).setClickListener(listener).show().
     */
    public DeleteUserDialog setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first; a null listener makes the click just close the dialog.
        dismiss();
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    private void setEnableSureBtn(boolean isEnable) {
        // Toggles the enabled state, the background shape and the text color together, so the
        // button looks inactive whenever it is disabled.
        btn2.setEnabled(isEnable);
        btn2.setBackgroundResource(isEnable ? R.drawable.shape_4_red : R.drawable.shape_4_gray);
        // Opaque white text while enabled, opaque grey while disabled.
        btn2.setTextColor(isEnable ? 0xffffffff : 0xffb1afaf);
    }

}
