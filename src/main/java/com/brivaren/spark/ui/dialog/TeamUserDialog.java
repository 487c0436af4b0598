/*
 * Bottom-anchored dialog that shows one team member's details: avatar, name, bound device,
 * transmit and receive frequencies, altitude, coordinates and how long ago the location arrived.
 * When a target point is given, it also shows the member's distance from that point. The
 * data-taking constructor, or setData, stores the member, location, track flags and target, then
 * calls init to fill the views. The plain constructor only inflates the layout and sizes the
 * window. Taps go through onViewClicked, which dismisses the dialog for most actions and hands the
 * tapped view to the listener set by setOnClickListener. The track button instead keeps the dialog
 * open and flips isShowTrack.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.LocationBean;
import com.brivaren.spark.ui.view.CircleImageView;
import com.brivaren.spark.util.CommonUtils;

public class TeamUserDialog extends Dialog {

    @BindView(R.id.tv_set_center)
    TextView tvSetCenter;
    @BindView(R.id.imgv)
    CircleImageView imgv;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.tv_altitude)
    TextView tvAltitude;
    @BindView(R.id.tv_send_freq)
    TextView tvFreq;
    @BindView(R.id.tv_latlng)
    TextView tvLatlng;
    @BindView(R.id.tv_gogo)
    TextView tvGogo;
    @BindView(R.id.tv_recv_freq)
    TextView tvRecvFreq;
    @BindView(R.id.tv_show_track)
    TextView tvShowTrack;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_rescued)
    TextView tvRecured;
    @BindView(R.id.tv_direction)
    TextView tvDirection;

    UserInfo userInfo;
    LocationBean location;
    /**
     * Current on/off state of the track toggle; each tap on tvShowTrack flips it, and
     * initShowTrack uses it to pick the icon and colors.
     */
    boolean isShowTrack;
    /**
     * Point that distances are measured from; when null, init leaves the distance part out of the
     * description.
     */
    LatLng targetLatlng;
    View rootView;
    /**
     * Receives the tapped view for set-center, gogo, rescued, direction and show-track taps; while
     * null, those taps only dismiss or toggle.
     */
    View.OnClickListener onClickListener;
    /**
     * Only decides whether the track button is visible; the button's on/off state is isShowTrack.
     */
    boolean isShowTrackBtn;

    public TeamUserDialog(@NonNull Context context) {
        super(context, R.style.BottomTransDialog);
        // The root is kept in rootView because initWindowParams measures it to size the window.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_team_user, null);
        setContentView(rootView);
        // Binding must follow setContentView so the views exist; it fills the @BindView fields and
        // wires onViewClicked.
        ButterKnife.bind(this);
        initWindowParams();
    }

    public TeamUserDialog(@NonNull Context context, UserInfo userInfo, LocationBean location,
                          boolean isShowTrack, boolean isShowTrackBtn, LatLng targetLatlng) {
        super(context, R.style.BottomTransDialog);
        this.userInfo = userInfo;
        this.location = location;
        this.isShowTrack = isShowTrack;
        this.targetLatlng = targetLatlng;
        this.isShowTrackBtn = isShowTrackBtn;
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_team_user, null);
        setContentView(rootView);
        ButterKnife.bind(this);
        // init runs before initWindowParams, so the measured height reflects the filled texts and
        // the views hidden by visibility rules.
        init();
        initWindowParams();
    }

    /**
     * Replaces all displayed state and refills the views through init; the window size stays as
     * the constructor set it.
     */
    public void setData(UserInfo userInfo, LocationBean location, boolean isShowTrack,
                        boolean isShowTrackBtn, LatLng targetLatlng) {
        this.userInfo = userInfo;
        this.location = location;
        this.isShowTrack = isShowTrack;
        this.isShowTrackBtn = isShowTrackBtn;
        this.targetLatlng = targetLatlng;
        init();
    }

    /**
     * Pins the window to the bottom at full display width, with a height equal to the content's
     * natural height. measure(0, 0) passes MeasureSpec value 0, which is mode UNSPECIFIED, so the
     * root reports the height it wants.
     */
    void initWindowParams() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        //设置屏幕宽度
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        rootView.measure(0, 0);
        lp.height = rootView.getMeasuredHeight();
        window.setAttributes(lp);
        rootView.invalidate();
    }

    /**
     * userInfo and location are dereferenced without checks, so both must be non-null.
     */
    private void init() {
        Glide.with(getContext())
                .load(userInfo.getAvatarUrl())
                .placeholder(R.drawable.default_photo)
                .into(imgv);
        tvName.setText(UserInfo.getShowName(userInfo));
        // Dashes are written first, so a member without a bound device, or with null device info,
        // shows dashes rather than values left from an earlier setData.
        tvDeviceName.setText("--");
        tvFreq.setText("--");
        tvRecvFreq.setText("--");
        if (userInfo.isBindDevice() && userInfo.getDeviceInfo() != null) {
            // An empty device id falls back to the device's own name; otherwise the label is built
            // from the id.
            if (StringUtils.isEmpty(userInfo.getDeviceInfo().getDeviceId())) {
                tvDeviceName.setText(userInfo.getDeviceInfo().getName());
            } else {
                tvDeviceName.setText(String.format("设备%s", userInfo.getDeviceInfo().getDeviceId()));
            }
            tvFreq.setText(userInfo.getDeviceInfo().getTransmitFrequency() + "MHz");
            tvRecvFreq.setText(userInfo.getDeviceInfo().getReceiveFrequency() + "MHz");
        }
        // Altitude keeps two decimals, e.g. 12.3456 shows as 12.35; coordinates use six decimals
        // as "lat,lng".
        tvAltitude.setText(String.format("%.2f", location.getAltitude()));
        tvLatlng.setText(String.format("%.6f,%.6f", location.getLatitude(), location.getLongitude()));
        // The gogo and direction actions are hidden when the member is the current user (isSelf).
        tvGogo.setVisibility(userInfo.isSelf() ? View.GONE : View.VISIBLE);
        tvShowTrack.setVisibility(isShowTrackBtn ? View.VISIBLE : View.GONE);
        tvDirection.setVisibility(userInfo.isSelf() ? View.GONE : View.VISIBLE);

        String updateText = parseUpdateTime(userInfo.getRecvLocationTime());
        // With a target, the description becomes "<update text> | <distance text>", using the
        // straight-line distance between the target and the member's location, which parseDistance
        // formats as meters.
        if (targetLatlng != null) {
            DPoint dPoint = new DPoint(targetLatlng.latitude, targetLatlng.longitude);
            DPoint userPoint = new DPoint(location.getLatitude(), location.getLongitude());
            double distance = AMapUtils.calculateLineDistance(dPoint, userPoint);
            String s = parseDistance(distance);
            updateText = String.format("%s | %s", updateText, s);
        }
        tvDesc.setText(updateText);

        // The rescued button shows only for the current user while isWarning is set; every other
        // case hides it.
        if (userInfo.isSelf()){
            if (userInfo.isWarning()) {
                tvRecured.setVisibility(View.VISIBLE);
            } else {
                tvRecured.setVisibility(View.GONE);
            }
        }else {
            tvRecured.setVisibility(View.GONE);
        }

        // Restyles the toggle from isShowTrack so a reused dialog doesn't keep the previous look.
        initShowTrack();
    }

    /**
     * One handler for every clickable view. Close only dismisses. Set-center, gogo, rescued and
     * direction dismiss first and then pass the view on. The name dismisses and copies the
     * details. The track toggle keeps the dialog open, flips isShowTrack, restyles and then
     * notifies the listener.
     */
    @OnClick({R.id.imgv_close, R.id.tv_set_center, R.id.tv_name, R.id.tv_gogo, R.id.tv_show_track
    , R.id.tv_rescued, R.id.tv_direction})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgv_close:
                dismiss();
                break;
            case R.id.tv_set_center:
            case R.id.tv_gogo:
            case R.id.tv_rescued:
            case R.id.tv_direction:
                dismiss();
                clickView(view);
                break;
            case R.id.tv_name:
                dismiss();
                copy();
                break;
            case R.id.tv_show_track:
                isShowTrack = !isShowTrack;
                initShowTrack();
                clickView(view);
                break;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Reads the listener into a local once and skips the call when none is set.
     */
    private void clickView(View view) {
        View.OnClickListener l = this.onClickListener;
        if (l != null)
            l.onClick(view);
    }

    /**
     * Builds the clipboard text from what the views currently show, one line each: name, device,
     * coordinates, altitude, transmit and receive frequency; a member without a device copies as
     * dashes.
     */
    private void copy() {
        StringBuilder sb = new StringBuilder();
        sb.append(tvName.getText().toString()).append('\n');
        sb.append(tvDeviceName.getText().toString()).append('\n');
        sb.append(tvLatlng.getText().toString()).append('\n');
        sb.append(tvAltitude.getText().toString()).append('\n');
        sb.append(tvFreq.getText().toString()).append('\n');
        sb.append(tvRecvFreq.getText().toString()).append('\n');
        sb.toString();

        CommonUtils.copy(getContext(), sb.toString());
        ToastUtils.showShort("复制成功");
    }

    /**
     * setSelected exposes the state to the view's state-based resources. setBounds is required
     * because setCompoundDrawablesRelative, unlike its WithIntrinsicBounds variant, draws with the
     * bounds the drawable already has.
     */
    private void initShowTrack() {
        Drawable userTrackDrawable = getContext().getResources().getDrawable(isShowTrack ? R.drawable.icon_show_track2 : R.drawable.icon_show_track);
        userTrackDrawable.setBounds(0, 0, userTrackDrawable.getMinimumWidth(), userTrackDrawable.getMinimumHeight());
        if (isShowTrack) {
            tvShowTrack.setSelected(true);
            tvShowTrack.setTextColor(0xFFFFFFFF);
            tvShowTrack.setCompoundDrawablesRelative(userTrackDrawable, null, null, null);
        } else {
            tvShowTrack.setSelected(false);
            tvShowTrack.setTextColor(0xFF1F1D29);
            tvShowTrack.setCompoundDrawablesRelative(userTrackDrawable, null, null, null);
        }
    }

    /**
     * @param value 时间戳
     */
    String parseUpdateTime(long value) {
        long currentTimeMillis = System.currentTimeMillis();
        // Elapsed whole seconds, rounded down. For example, 7,300,000 ms ago is 7300 s, which
        // lands in the hour branch as 7300/3600 = 2. A future timestamp gives a negative value and
        // falls into the first branch.
        long time = (currentTimeMillis - value) / 1000;
        String result = null;
        // Buckets: under 60 s, then minutes under an hour, hours under a day, and days beyond
        // that, each rounded down.
        if (time < 60) {
            // 1分钟内
            result = "刚刚更新位置";
        } else if (time < 60 * 60) {
            // 1小时以内
            result = String.format("%d分钟前更新位置", time / 60);
        } else if (time < 60 * 60 * 24) {
            // 24小时以内
            result = String.format("%d小时前更新位置", time / 60 / 60);
        } else {
            // 大于24小时
            result = String.format("%d天前更新位置", time / 60 / 60 / 24);
        }

        return result;
    }

    /**
     * Below 1000 it shows whole meters, e.g. 856.4 gives 856m; otherwise kilometers with one
     * decimal, e.g. 2360 gives 2.4km. Values from 999.5 up to 1000 print as 1000m, because only
     * the branch test uses the raw value.
     */
    String parseDistance(double value) {
        String result = null;
        if (value < 1000) {
            // 小于1公里
            result = String.format("距中心点%.0fm", value);
        } else {
            result = String.format("距中心点%.1fkm", value / 1000);
        }

        return result;
    }

    /**
     * These getters return the state last passed in, so a click listener can tell which member,
     * location and point the dialog showed.
     */
    public LatLng getTargetLatlng() {
        return targetLatlng;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public LocationBean getLocation() {
        return location;
    }
}
