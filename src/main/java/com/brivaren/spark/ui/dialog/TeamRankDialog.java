/*
 * Shows a bottom-anchored, full-width ranking sheet listing TaskPointRankInfo entries through a
 * TeamRankAdapter, with a close icon that dismisses it. The list is stored before init runs
 * because init hands it to the adapter; init also creates rootView, which the constructor then
 * measures to size the window.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.TaskPointRankInfo;
import com.brivaren.spark.ui.adapter.TeamRankAdapter;

import java.util.List;

public class TeamRankDialog extends Dialog {
    @BindView(R.id.imgv_close)
    ImageView imgvClose;
    @BindView(R.id.list_view)
    ListView listView;

    List<TaskPointRankInfo> list;

    View rootView;

    public TeamRankDialog(Context context, List<TaskPointRankInfo> list) {
        super(context, R.style.BottomTransDialog);

        this.list = list;

        init();

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;

        // Both specs are unspecified, so the height is the content's natural height measured
        // without a width limit, and that height is fixed on the window.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);

        params.height = rootView.getMeasuredHeight();

        dialogWindow.setAttributes(params);
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_team_rank, null);
        setContentView(rootView);
        ButterKnife.bind(this);

        // The adapter receives the list as passed in; this dialog keeps the same reference in its
        // list field.
        TeamRankAdapter adapter = new TeamRankAdapter(getContext());
        adapter.set(list);
        listView.setAdapter(adapter);
    }

    @OnClick(R.id.imgv_close)
    public void onViewClicked() {
        dismiss();
    }
}
