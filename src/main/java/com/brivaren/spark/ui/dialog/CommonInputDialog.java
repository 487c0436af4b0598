/*
 * A single-line text input dialog sized to 80% of the display width. The confirm button is enabled
 * only while the trimmed input is non-empty, and a click passes the trimmed text to the stored
 * callback without closing the dialog. Cancel only dismisses.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivaren.spark.R;

public class CommonInputDialog extends Dialog {

    TextView tvTitle;
    EditText edtInput;
    Button btnCancel;
    Button btnConfirm;

    public CommonInputDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public CommonInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dialog_common_input);
        tvTitle = findViewById(R.id.tv_title);
        edtInput = findViewById(R.id.edt_input);
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(view -> {
            // Checks the enable rule again at click time; whitespace-only input such as "  " trims
            // to empty and is ignored.
            if (edtInput.getText().toString().trim().isEmpty()) return;
            if (mOnInputCallback != null) {
                // The dialog stays open after a value is delivered, so the callback must dismiss
                // it if needed.
                mOnInputCallback.onValue(edtInput.getText().toString().trim());
            }
        });
        btnCancel.setOnClickListener(view -> dismiss());
        // Starts disabled; setContent goes through setText, which runs the watcher below, so
        // prefilled text enables the button.
        btnConfirm.setEnabled(false);
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming keeps whitespace-only input from enabling confirm.
                btnConfirm.setEnabled(!TextUtils.isEmpty(editable.toString().trim()));
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title) {
        if (tvTitle != null) tvTitle.setText(title);
    }

    public void setHint(String hint) {
        if (edtInput != null) edtInput.setHint(hint);
    }

    public void setContent(String content) {
        if (edtInput != null) edtInput.setText(content);
    }

    public void setMaxInputLength(int length) {
        // Replaces any existing filters with one length cap; with 10, later edits cannot make the
        // text longer than 10 characters.
        if (edtInput != null) edtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setConfirmButton(String text) {
        if (btnConfirm != null) btnConfirm.setText(text);
    }

    public void setCancelButton(String text) {
        if (btnCancel != null) btnCancel.setText(text);
    }


    /**
     * While null, a confirm click does nothing.
     */
    private OnInputCallback mOnInputCallback;

    public void setOnInputCallback(OnInputCallback onInputCallback) {
        this.mOnInputCallback = onInputCallback;
    }

    public interface OnInputCallback {
        void onValue(String input);
    }
}
