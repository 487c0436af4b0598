/*
 * A full-width dialog pinned to the bottom of the screen, with save and cancel. Subclasses supply
 * onSave, which runs right after the dialog is dismissed when save is tapped; cancel only
 * dismisses.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brivaren.spark.R;

public abstract class ImageSaveDialog extends Dialog {

    public ImageSaveDialog(Context context) {
        this(context, R.style.BottomDialog);
    }

    public ImageSaveDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    private void initDialog(){
        setContentView(R.layout.dialog_image_save);
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            dismiss();
            onSave();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });

        Window window = getWindow();
        // Bottom gravity combined with a MATCH_PARENT width makes the dialog span the screen edge
        // to edge along the bottom.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    /**
     * Called from the save click handler on the UI thread, after dismiss has already been
     * requested.
     */
    protected abstract  void onSave();
}
