/*
 * Keeps at most one progress dialog for the whole app in static fields: showProgressDialog creates
 * or reuses it, closeProgressDialog hides it, and isShowing reports its state. The dismiss
 * listener clears both fields, so after any dismissal, whether from code or from the back key, the
 * next show builds a new dialog.
 */
package com.brivaren.spark.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brivaren.spark.R;

public class ProgressDialogUtil {

    private static AlertDialog mDialog;
    /**
     * Context the current dialog was built from; both fields stay set, and keep that context
     * referenced, until the dialog is dismissed.
     */
    private static Context mContext;

    public static void showProgressDialog(Context context) {
        // A dialog that has not been dismissed is reused only for the context it was built with,
        // while its view is inflated again from that context.
        if (mDialog != null && mContext != context) {
            // Detaching the listener stops the abandoned dialog, if it is dismissed later, from
            // nulling the fields that will by then belong to the new dialog.
            mDialog.setOnDismissListener(null);
            mDialog = null;
        }
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(context, R.style.BaseProgressDialog).create();
            mContext = context;
        }

        // A fresh content view is inflated on every call, so a reused dialog gets a new progress
        // layout each time it is shown.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        mDialog.setView(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(dialogInterface -> {
            mDialog = null;
            mContext = null;
        });

        mDialog.show();
    }

    public static void closeProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
