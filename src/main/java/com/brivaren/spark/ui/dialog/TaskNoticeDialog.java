/*
 * Shows a titled text-input dialog whose confirm button passes the typed text to a registered
 * OnInputCallback, while cancel only dismisses. The constructor inflates the layout and looks up
 * every view before returning, so the setters can be called any time after construction to change
 * the title, hint, prefilled text and button labels. Confirm does not dismiss the dialog itself.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaren.spark.R;

public class TaskNoticeDialog extends Dialog {

    TextView tvTitle;
    EditText edtInput;
    Button btnCancel;
    Button btnConfirm;

    private OnInputCallback mOnInputCallback;

    public TaskNoticeDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public TaskNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_task_notice);
        tvTitle = findViewById(R.id.tv_title);
        edtInput = findViewById(R.id.edt_input);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);

        // The text is read at click time, so an empty field reports an empty string; with no
        // callback registered the click does nothing.
        btnConfirm.setOnClickListener(v -> {
            if (mOnInputCallback != null) {
                mOnInputCallback.onValue(edtInput.getText().toString());
            }
        });

        btnCancel.setOnClickListener(v -> {
            dismiss();
        });

        // Sizes the window to 80% of the display width once content is set, so a 1080-pixel-wide
        // display gives 864.0, cast to 864; the height follows the content.
        DisplayMetrics dp = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dp);
        getWindow().setLayout((int)(dp.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setHint(String s) {
        if (edtInput != null) {
            edtInput.setHint(s);
        }
    }

    public void setContent(String s) {
        if (edtInput != null) {
            edtInput.setText(s);
        }
    }

    public void setConfirmButton(String text){
        if (btnConfirm != null) {
            btnConfirm.setText(text);
        }
    }

    public void setCancelButton(String text) {
        if (btnCancel != null) {
            btnCancel.setText(text);
        }
    }

    public void setOnInputCallback(OnInputCallback callback) {
        this.mOnInputCallback = callback;
    }

    public interface OnInputCallback {
        void onValue(String value);
    }
}
