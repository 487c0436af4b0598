/*
 * Shows a bottom sheet for one task point: a heading, the straight-line distance from the current
 * position plus the point's description, and four controls. The constructor stores the point and
 * position, init inflates, binds and fills the text, and only then is rootView measured to size
 * the window. Close only dismisses; set-center, direction and go dismiss and then hand the clicked
 * view to the listener from setOnClickListener, when one is set, so the caller tells them apart by
 * id.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.brivaren.common.util.DisplayUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.TaskPointInfo;

/**
 * 任务点
 */
public class TeamTaskDialog extends Dialog {

    @BindView(R.id.tv_set_center)
    TextView tvSetCenter;
    @BindView(R.id.imgv_close)
    ImageView imgvClose;
    @BindView(R.id.tv_task)
    TextView tvTask;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    /**
     * Must be non-null, since init reads its coordinates, description, type, index and title.
     */
    private TaskPointInfo taskPointInfo;
    private LatLng latLng;
    private View.OnClickListener onClickListener;

    View rootView;

    public TeamTaskDialog(Context context, TaskPointInfo taskPointInfo, LatLng latLng) {
        super(context, R.style.BottomTransDialog);

        this.taskPointInfo = taskPointInfo;
        this.latLng = latLng;

        init();

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;

        // Measuring at exactly the screen width with unbounded height gives the height the text
        // needs once wrapped at full width, and the window is fixed to that height.
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(context), View.MeasureSpec.UNSPECIFIED);
        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        params.height = rootView.getMeasuredHeight();

        dialogWindow.setAttributes(params);
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_team_task, null);
        setContentView(rootView);
        ButterKnife.bind(this);

        // Example: a distance of 1500 with description "A" gives "距我距离1.5公里|A". A null description
        // prints "null". With no location fix yet, the distance reads "未知".
        String desc = String.format(
                "距我距离%s|%s",
                latLng == null ? "未知" : formatDistance(
                        AMapUtils.calculateLineDistance(
                                new DPoint(latLng.latitude, latLng.longitude),
                                new DPoint(taskPointInfo.getLatitude(), taskPointInfo.getLongitude()))),
                taskPointInfo.getDesc()
        );
        tvDesc.setText(desc);
        // Type 1 is shown as a numbered task, so index 3 and title "B" give "任务3：B"; any other
        // type is labelled as a destination, giving "目的地：B".
        if (taskPointInfo.getType() == 1) {
            tvTask.setText(String.format("任务%d：%s", taskPointInfo.getIndex(), taskPointInfo.getTitle()));
        } else {
            tvTask.setText(String.format("目的地：%s", taskPointInfo.getTitle()));
        }
    }

    @OnClick({R.id.tv_set_center, R.id.imgv_close, R.id.tv_gogo, R.id.tv_direction})
    public void onViewClicked(View view) {
        // Each forwarding branch dismisses before calling the listener, so the sheet is already
        // closing when the listener runs.
        switch (view.getId()) {
            case R.id.tv_set_center:
                dismiss();
                if (null != onClickListener) {
                    onClickListener.onClick(view);
                }
                break;
            case R.id.imgv_close:
                dismiss();
                break;
            case R.id.tv_direction:
            case R.id.tv_gogo:
                dismiss();
                if (null != onClickListener) {
                    onClickListener.onClick(view);
                }
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Values below 1000 print as whole metres and the rest as kilometres to one decimal: 999 gives
     * "999米" and 2340 gives "2.3公里".
     */
    private String formatDistance(float value) {
        if (value < 1000.0f) {
            return String.format("%.0f米", value);
        } else {
            return String.format("%.1f公里", value / 1000.f);
        }
    }
}
