/*
 * A tip dialog built on the dialog_adhoc_tip layout: the constructor looks up its views once, and
 * the setters fill them in before show. setMessage and each listener setter also make their view
 * visible, so any part left unset keeps whatever visibility the layout gives it. Both buttons go
 * through bind, which wraps the caller's listener so that a click closes the dialog first, and a
 * null listener still closes it.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.brivaren.spark.R;

/**
 * Ad-hoc network tip: an icon, a title, an optional message and one or two buttons. Either button
 * runs its listener (if any) and closes the dialog; the cancel button shows only once it is set.
 */
public class AdhocTipDialog extends Dialog {

    private ImageView imgIcon;
    private TextView tvTitle, tvMessage;
    private Button btnConfirm, btnCancel;

    public AdhocTipDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_adhoc_tip);
        imgIcon = findViewById(R.id.img_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    public void setIcon(@DrawableRes int icon) {
        imgIcon.setImageResource(icon);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }

    public void setConfirmListener(String text, View.OnClickListener listener) {
        bind(btnConfirm, text, listener);
    }

    public void setCancelListener(String text, View.OnClickListener listener) {
        bind(btnCancel, text, listener);
    }

    /**
     * setOnClickListener keeps only one handler, so calling a listener setter again on the same
     * button replaces the earlier wrapper and its listener.
     */
    private void bind(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            // The dialog is dismissed before the caller's listener runs.
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
