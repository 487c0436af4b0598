package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brivaren.spark.R;

import butterknife.ButterKnife;

/**
 * Bottom sheet with "注销账号" and "取消"; the first asks again through DeleteUserDialog and then
 * hands the confirm click to the given listener.
 */
public class DeleteUserButtonDialog extends Dialog {
    private final View.OnClickListener mDeleteListener;

    public DeleteUserButtonDialog(Context context, View.OnClickListener deleteListener) {
        super(context, R.style.BaseDialog);
        mDeleteListener = deleteListener;
        setContentView(R.layout.dialog_delete_user_button);
        ButterKnife.bind(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void onViewClicked(View view) {
        dismiss();
        if (view.getId() == R.id.tv_delete_user) {
            new DeleteUserDialog(getContext()).setClickListener(mDeleteListener).show();
        }
    }
}
