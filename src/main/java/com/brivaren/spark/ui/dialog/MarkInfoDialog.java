/*
 * Shows one MarkerInfo in a dialog 80% of the screen width with a close button. setMarkerInfo
 * fills every field and returns the dialog, so it can be chained with show.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.pojo.MarkerInfo;

/**
 * 标注点详情：照片、名称、时间、海拔、经纬度和打点设备。
 */
public class MarkInfoDialog extends Dialog {

    public MarkInfoDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_mark_info);
        findViewById(R.id.imgv_close).setOnClickListener(v -> dismiss());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A 1080 px wide screen gives an 864 px wide dialog; the height wraps the content.
        getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Altitude prints with one decimal (123.45 gives "海拔：123.5米"), and the coordinates print with
     * six decimals in longitude, latitude order.
     */
    public MarkInfoDialog setMarkerInfo(MarkerInfo info) {
        ((TextView) findViewById(R.id.tv_name)).setText(info.getMarkName());
        ((TextView) findViewById(R.id.tv_time)).setText(info.getDateTime());
        ((TextView) findViewById(R.id.tv_altitude)).setText(String.format("海拔：%.1f米", info.getAltitude()));
        ((TextView) findViewById(R.id.tv_latlng)).setText(String.format("经纬度：%.6f, %.6f", info.getLongitude(), info.getLatitude()));
        ((TextView) findViewById(R.id.tv_device_name)).setText(info.getDeviceName());
        ImageView imgv = findViewById(R.id.imgv);
        // With no image data the photo is hidden. Otherwise HttpConstants.imgUrl turns the value
        // into a URL for Glide. Visibility is set in both branches, so a dialog reused for another
        // marker does not keep the previous state.
        if (TextUtils.isEmpty(info.getImgData())) {
            imgv.setVisibility(View.GONE);
        } else {
            imgv.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(HttpConstants.imgUrl(info.getImgData())).into(imgv);
        }
        return this;
    }
}
