/*
 * Shows a bottom sheet for one navigation target: its title and the straight-line distance from
 * the current position. The constructor stores the target and position, then init inflates the
 * layout, binds views and fills the text; rootView only exists after that, so the window sizing
 * that measures it must come after init. Closing just dismisses, while the cancel and go entries
 * dismiss and then pass the clicked view to the listener set with setOnClickListener, if any.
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
import com.brivaren.spark.pojo.DirectionInfo;

/**
 * 导航
 */
public class TeamDirectionDialog extends Dialog {

    @BindView(R.id.imgv_close)
    ImageView imgvClose;
    @BindView(R.id.tv_task)
    TextView tvTask;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    /**
     * Must be non-null, since init reads its coordinates and title unconditionally.
     */
    private DirectionInfo directionInfo;
    private LatLng latLng;
    private View.OnClickListener onClickListener;

    View rootView;

    public TeamDirectionDialog(Context context, DirectionInfo directionInfo, LatLng latLng) {
        super(context, R.style.BottomTransDialog);

        this.directionInfo = directionInfo;
        this.latLng = latLng;

        init();

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = 0;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;

        // The width spec is exact at screen width so text wraps as it will on screen, while the
        // height is unconstrained; the resulting measured height becomes the window height.
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(context), View.MeasureSpec.UNSPECIFIED);
        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);

        params.height = rootView.getMeasuredHeight();

        dialogWindow.setAttributes(params);
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_team_direction, null);
        setContentView(rootView);
        ButterKnife.bind(this);

        // Example: a distance of 850 gives "距我距离850米". With no location fix yet, it reads "未知".
        String desc = String.format(
                "距我距离%s",
                latLng == null ? "未知" : formatDistance(
                        AMapUtils.calculateLineDistance(
                                new DPoint(latLng.latitude, latLng.longitude),
                                new DPoint(directionInfo.getLatitude(), directionInfo.getLongitude()))));

        tvDesc.setText(desc);
        tvTask.setText(directionInfo.getTitle());
    }

    @OnClick({R.id.imgv_close, R.id.tv_cancel_direction, R.id.tv_gogo})
    public void onViewClicked(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.imgv_close:
                dismiss();
                break;
            case R.id.tv_cancel_direction:
            case R.id.tv_gogo:
                dismiss();
                // The listener is optional; without one these entries only close the dialog.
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
     * Rounds values below 1000 to whole metres and the rest to kilometres with one decimal: 850.4
     * gives "850米", 1000 gives "1.0公里" and 12500 gives "12.5公里".
     */
    private String formatDistance(float value) {
        if (value < 1000.0f) {
            return String.format("%.0f米", value);
        } else {
            return String.format("%.1f公里", value / 1000.f);
        }
    }
}
