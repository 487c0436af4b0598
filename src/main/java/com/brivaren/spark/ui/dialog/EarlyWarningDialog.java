/*
 * Shows one early-warning alert — the user's avatar, name, phone, last reported coordinates and
 * time, remark, and distance from this device — and picks the buttons and prompt from the alert's
 * state. The constructor binds views with ButterKnife, sizes the window, builds a one-shot AMap
 * location client and requests location permission. The location fix arrives asynchronously, and
 * distance is computed only if setEarlyWarningDetailInfo has already stored an alert with a
 * location. Sure and confirm dismiss and then report their view id through Callback; cancel only
 * dismisses.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.brivaren.common.permission.XXPermissions;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.manage.Global;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.EarlyWarningDetailInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.util.CommonUtils;

import java.util.Date;

public class EarlyWarningDialog extends Dialog {

    public EarlyWarningDialog(Context context) {
        // Uses the BaseDialog style when no theme is given.
        this(context, R.style.BaseDialog);
    }

    public EarlyWarningDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_early_warning);
        // Binding looks up views in the dialog's window, so it must come after setContentView.
        ButterKnife.bind(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 90% of the display. For example, 1080 px gives 972 px.
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // The client is created first because requestLocation starts it; the reverse order would
        // call startLocation on a null client.
        initLocationClient();
        requestLocation();
    }

    @BindView(R.id.imgv) ImageView imgv;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_distance) TextView tvDistance;
    @BindView(R.id.tv_address) TextView tvAddress;
    @BindView(R.id.tv_update_time) TextView tvUpdateTime;
    @BindView(R.id.tv_remark) TextView tvRemark;
    @BindView(R.id.tv_phone) TextView tvPhone;
    @BindView(R.id.tv_content) TextView tvContent;
    @BindView(R.id.tv_cancel) TextView tvCancel;
    @BindView(R.id.tv_sure) TextView tvSure;
    @BindView(R.id.tv_confirm) TextView tvConfirm;

    AMapLocationClient mLocationClient;

    @OnClick(R.id.tv_cancel)
    public void onClickCancel(View view) {
        dismiss();
    }

    @OnClick(R.id.tv_sure)
    public void onClickSure(View view) {
        dismiss();
        // The dialog is dismissed before the callback runs, so the callback receives a dialog that
        // is already closing.
        if(callback != null)callback.click(this, R.id.tv_sure);
    }

    @OnClick(R.id.tv_confirm)
    public void onClickConfirm() {
        dismiss();
        if(callback != null)callback.click(this, R.id.tv_confirm);
    }

    Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    EarlyWarningDetailInfo earlyWarningDetailInfo;

    public EarlyWarningDetailInfo getEarlyWarningDetailInfo() {
        return earlyWarningDetailInfo;
    }

    /**
     * The alert, its warning, the warning's activity and its user must be non-null, and so must
     * the current user's id, since each is dereferenced or has equals called on it.
     */
    public void setEarlyWarningDetailInfo(EarlyWarningDetailInfo earlyWarningDetail) {
        this.earlyWarningDetailInfo = earlyWarningDetail;

        int warningState = earlyWarningDetail.getEarlyWarning().getEarlyWarningState();
        boolean isFinished = earlyWarningDetail.getEarlyWarning().getActivity().isFinished();
        boolean isDissolutioned = earlyWarningDetail.getEarlyWarning().getActivity().isDissolutioned();
        String rescueUserId = earlyWarningDetail.getEarlyWarning().getRescueOrEmergencyUserId();
        // If rescueUserId is null, equals returns false, so the current user is treated as not the
        // rescue user.
        boolean isRescueUser = SparkApplication.getUserInfo().getId().equals(rescueUserId);

        boolean isJoin = isJoinTask(earlyWarningDetail.getEarlyWarning().getActivity().getId());

        String content;
        String updateTime = "--";

        // The update time stays "--" unless both a location and its time are present.
        if(earlyWarningDetail.getLbsLocation() != null && earlyWarningDetail.getLbsLocation().getTime() != null){
            long time = CommonUtils.parseDateTime(earlyWarningDetail.getLbsLocation().getTime());
            updateTime = TimeUtils.date2String(new Date(time), "yyyy-MM-dd HH:mm:ss");
        }

        Glide.with(getContext())
                .load(HttpConstants.imgUrl(earlyWarningDetail.getUser().getAvatar())).placeholder(R.drawable.default_photo).into(imgv);
        tvName.setText(earlyWarningDetail.getUser().getName());
        tvPhone.setText(earlyWarningDetail.getUser().getPhoneNumber());
        // Shows latitude then longitude to six decimals, for example "30.123456,120.654321".
        tvAddress.setText(earlyWarningDetail.getLbsLocation() == null ? "--" : String.format("%.6f,%.6f", earlyWarningDetail.getLbsLocation().getLatitude(), earlyWarningDetail.getLbsLocation().getLongitude()));
        tvUpdateTime.setText(updateTime);
        tvRemark.setText(StringUtils.isEmpty(earlyWarningDetail.getEarlyWarning().getRemark()) ? "--" : earlyWarningDetail.getEarlyWarning().getRemark());
        content = "伙伴遇险，需要您前往救援！";
        // Any one of dissolved, finished, ended or cancelled takes this branch, where only the
        // sure button remains and the prompt says no rescue is needed.
        if(isDissolutioned || isFinished || warningState == UserInfo.WARNING_END || warningState == UserInfo.WARNING_CANCEL){
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
            tvSure.setVisibility(View.VISIBLE);
            tvSure.setText("确定");
            content = "当前伙伴已无需救援";
        }else{
            // In the triggered state confirm replaces sure, and cancel keeps whatever visibility
            // it already had. In states matched by neither branch, button visibility is left
            // untouched.
            if(warningState == UserInfo.WARNING_TRIGGER){
                tvSure.setVisibility(View.GONE);
                tvConfirm.setVisibility(View.VISIBLE);
            }else if(warningState == UserInfo.WARNING_CONFIRM){
                // In the confirmed state the rescue user sees cancel and confirm, with confirm
                // relabelled. The prompt depends on whether the activity id is in the joined task
                // list. Other users see cancel and sure.
                content = isRescueUser ? ( isJoin ? "您已参与救援" : "是否重新参与救援" ) : "救援人员已前往救援";
                tvCancel.setVisibility(View.VISIBLE);
                tvConfirm.setVisibility(isRescueUser ? View.VISIBLE : View.GONE);
                if(isRescueUser){
                    tvConfirm.setText("加入任务");
                }
                tvSure.setVisibility(isRescueUser ? View.GONE : View.VISIBLE);
                tvSure.setText("确定");
            }
        }
        tvContent.setText(content);
    }

    void initLocationClient(){
        mLocationClient = new AMapLocationClient(SparkApplication.getCtx());
        AMapLocationClientOption option = new AMapLocationClientOption();
        mLocationClient.setLocationListener(aMapLocation -> {
            // A fix that arrives before an alert with a location is stored is dropped, and the
            // distance text is not set from it.
            if(earlyWarningDetailInfo == null || earlyWarningDetailInfo.getLbsLocation() == null)return;
            LatLng myLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            LatLng otherLatlng = new LatLng(earlyWarningDetailInfo.getLbsLocation().getLatitude(), earlyWarningDetailInfo.getLbsLocation().getLongitude());
            float distance = AMapUtils.calculateLineDistance(new DPoint(myLatlng.latitude, myLatlng.longitude),
                    new DPoint(otherLatlng.latitude, otherLatlng.longitude));
            tvDistance.setText(parseDistance(distance));
        });

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(2000);
        option.setNeedAddress(true);
        // One-shot mode is on, so the client returns a single fix rather than repeating every 2000
        // ms.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(option);
    }

    void requestLocation(){
        XXPermissions.with(getContext()).permission(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}).request((permissions, all) -> {
            // Location starts only when every requested permission is granted; otherwise the
            // distance text keeps its layout value.
            if(all){
                mLocationClient.startLocation();
            }
        });
    }

    String parseDistance(float distance){
        // Below 1000 m the distance is shown in whole metres, otherwise in rounded kilometres. For
        // example, 850.4 gives 850 m, and 2600 gives 2600/1000 = 2.6, which rounds to 3 km.
        if(distance < 1000){
            return String.format("%.0f米", distance);
        }
        return String.format("%.0f公里", distance/1000);
    }

    boolean isJoinTask(String taskId){
        // A linear scan of Global.taskInfoList by id; each entry's id must be non-null because
        // equals is called on it.
        for (MyTaskInfo taskInfo:Global.taskInfoList) {
            if(taskInfo.getId().equals(taskId))return true;
        }
        return false;
    }

    public interface Callback{
        /**
         * id is R.id.tv_sure or R.id.tv_confirm, whichever button was pressed.
         */
        void click(EarlyWarningDialog dialog, int id);
    }
}
