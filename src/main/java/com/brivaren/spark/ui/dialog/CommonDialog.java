/*
 * A modal dialog with an optional title, a scrollable message and up to two buttons, sized to 80%
 * of the display width. The title, message and both buttons start hidden, and each becomes visible
 * only when its setter gets non-null text. Builder collects values and create() passes on only
 * those that were set, then applies the cancelable flag. Either button dismisses the dialog and
 * then forwards the click to the listener stored for it.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brivaren.spark.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView tvContent, tvTitle;
    private Button btnCancel, btnSure;
    /**
     * Listeners for the two buttons; a null listener means that button only dismisses the dialog.
     */
    private View.OnClickListener sureListener, cancelListener;

    public CommonDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_common);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        // Lets a message taller than the TextView scroll inside it instead of being cut off.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnCancel = findViewById(R.id.btn_cancel);
        btnSure = findViewById(R.id.btn_confirm);
        // Both buttons share onClick, which tells them apart by comparing view identity with the
        // stored button fields.
        btnCancel.setOnClickListener(this::onClick);
        btnSure.setOnClickListener(this::onClick);
        // GONE rather than INVISIBLE, so any part that is never set takes no space in the layout.
        tvTitle.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        btnSure.setVisibility(View.GONE);
        //get the point parameters of current window
        Window dialogWindow = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For example, a 1080-pixel-wide display gives 864; the cast truncates any fraction.
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    public void setTitle(String title) {
        // Only null hides the title; an empty string still shows an empty, visible view.
        tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        if (title != null) {
            tvTitle.setText(title);
        }
    }

    public void setContent(String content) {
        tvContent.setVisibility(content == null ? View.GONE : View.VISIBLE);
        if (content != null) {
            tvContent.setText(content);
        }
    }

    public void setCancelBtn(String content, View.OnClickListener cancelListener) {
        btnCancel.setVisibility(content == null ? View.GONE : View.VISIBLE);
        if (content != null) {
            btnCancel.setText(content);
        }
        // The listener is stored even when content is null, but the button then stays hidden and
        // cannot fire it.
        this.cancelListener = cancelListener;
    }

    public void setSureBtn(String content, View.OnClickListener sureListener) {
        btnSure.setVisibility(content == null ? View.GONE : View.VISIBLE);
        if (content != null) {
            btnSure.setText(content);
        }
        this.sureListener = sureListener;
    }

    /**
     * Affects only the message text, not the title or the buttons.
     */
    public void setGravity(int gravity) {
        tvContent.setGravity(gravity);
    }

    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closing.
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
        } else if (view == btnSure) {
            dismiss();
            if (sureListener != null) {
                sureListener.onClick(view);
            }
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private String title, content, cancelStr, sureStr;
        private View.OnClickListener cancelClick, sureClick;
        /**
         * Defaults to true, so back press and outside taps cancel the dialog unless
         * cancelAble(false) is called.
         */
        private boolean cancleAble = true;
        /**
         * Boxed so that null can mean unset, which leaves the layout's own gravity on the message.
         */
        private Integer gravity;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder cancelBtn(String cancelStr, View.OnClickListener cancelClick) {
            this.cancelClick = cancelClick;
            this.cancelStr = cancelStr;
            return this;
        }

        public Builder sureBtn(String sureStr, View.OnClickListener sureClick) {
            this.sureStr = sureStr;
            this.sureClick = sureClick;
            return this;
        }

        public Builder cancelAble(boolean cancleAble) {
            this.cancleAble = cancleAble;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CommonDialog create() {
            // The dialog starts with every part hidden, so each field left unset in the builder
            // keeps its part hidden.
            CommonDialog mCommonDialog = new CommonDialog(context);
            if (title != null) {
                mCommonDialog.setTitle(title);
            }
            if (content != null) {
                mCommonDialog.setContent(content);
            }
            if (cancelStr != null) {
                mCommonDialog.setCancelBtn(cancelStr, cancelClick);
            }
            if (sureStr != null) {
                mCommonDialog.setSureBtn(sureStr, sureClick);
            }
            if (gravity != null) {
                mCommonDialog.setGravity(gravity);
            }

            // Applied on every create, unlike the other fields, because the boolean always has a
            // value.
            mCommonDialog.setCancelable(cancleAble);
            return mCommonDialog;
        }
    }


}
