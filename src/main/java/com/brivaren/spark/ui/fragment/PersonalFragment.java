/*
 * Backs the personal tab: it shows the user's name, tags and avatar, the paired device's name,
 * frequency, connection state and firmware version, and routes taps to the related screens. Views
 * are bound once in onViewCreated. The fragment then registers with BluetoothCommHelper for link
 * changes and with EventBus for pair-info and app-version events. Both must be undone in
 * onDestroy. Two network calls run on creation, one for the customer-service number and one for
 * the device version list. The version list is kept in mDeviceVersionInfos and compared against
 * SparkApplication.getDeviceVesion() to drive the device-update badge and, on request, the update
 * screen.
 */
package com.brivaren.spark.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.permission.XXPermissions;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.helper.blt.BlueSocketListener;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.manage.C;
import com.brivaren.spark.manage.UpdateManager;
import com.brivaren.spark.pojo.ContentInfo;
import com.brivaren.spark.pojo.VersionInfo;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.protocol.bean.PairInfo;
import com.brivaren.spark.ui.activity.AidOrgActivity;
import com.brivaren.spark.ui.activity.BluetoothActivity;
import com.brivaren.spark.ui.activity.ContentActivity;
import com.brivaren.spark.ui.activity.SettingActivity;
import com.brivaren.spark.ui.activity.personal.AboutActivity;
import com.brivaren.spark.ui.activity.personal.DeviceUpdateActivity;
import com.brivaren.spark.ui.activity.personal.EquipmentActivity;
import com.brivaren.spark.ui.activity.personal.FeedbackActivity;
import com.brivaren.spark.ui.activity.personal.HisTrackActivity;
import com.brivaren.spark.ui.activity.personal.MyTrackActivity;
import com.brivaren.spark.ui.activity.personal.OperationInstructionActivity;
import com.brivaren.spark.ui.activity.personal.PartnerActivity;
import com.brivaren.spark.ui.activity.personal.PersonalActivity;
import com.brivaren.spark.ui.activity.personal.PreWarningActivity;
import com.brivaren.spark.ui.activity.personal.ProblemActivity;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.fragment.base.BaseFragment;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.RxHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的页面
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, BlueSocketListener {

    /**
     * View references bound in initView; they stay null until onViewCreated runs, so nothing that
     * touches them may be called earlier.
     */
    TextView tvUserName;
    TextView tvUserTag;
    ImageView imgPhoto;
    TextView tvCustomNumber;
    TextView tvDeviceName;
    TextView tvDeviceStatus;
    TextView tvVersion;
    TextView tvVersionUnread;
    Switch switchAutoPlaye;
    TextView tvFreq;
    TextView tvDeviceVersion;
    TextView tvDeviceVersionUnread;

    /**
     * Latest device version list from the server; it is replaced only by a non-empty response and
     * is handed whole to DeviceUpdateActivity.
     */
    private List<VersionInfo> mDeviceVersionInfos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the container's layout params are not applied to the
        // root view of the layout.
        return inflater.inflate(R.layout.fragment_personal, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Removing before adding means a second onViewCreated on the same fragment does not
        // register it with the Bluetooth helper twice.
        BluetoothCommHelper.get().removeOnBlueStatusListener(this);
        BluetoothCommHelper.get().addOnBlueStatusListener(this);
        // EventBus throws if the same subscriber registers twice, so the guard covers a view that
        // is created again while the fragment lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getCustomPhone();
        // Passing false only refreshes the update badge; it never opens the update screen or shows
        // the up-to-date toast.
        getDeviceViersions(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so edits made on other screens, such as name, avatar or paired
        // device, show up when the user comes back.
        initData();
        // UpdateManager.hasNewVersion is shared static state, read here and again in
        // onUpdateVersion.
        tvVersionUnread.setVisibility(UpdateManager.hasNewVersion ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Both unregistrations are needed, because the Bluetooth helper and EventBus keep
        // references to this fragment until they are removed.
        super.onDestroy();
        BluetoothCommHelper.get().removeOnBlueStatusListener(this);
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view) {
        tvUserName = view.findViewById(R.id.tv_user_name);
        tvUserTag = view.findViewById(R.id.tv_user_tag);
        imgPhoto = view.findViewById(R.id.img_photo);
        tvCustomNumber = view.findViewById(R.id.tv_customer_number);
        tvDeviceName = view.findViewById(R.id.tv_device_name);
        tvDeviceStatus = view.findViewById(R.id.tv_device_status);
        tvVersion = view.findViewById(R.id.tv_version);
        tvVersionUnread = view.findViewById(R.id.tv_version_unread);
        switchAutoPlaye = view.findViewById(R.id.switch_autoplay);
        tvFreq = view.findViewById(R.id.tv_freq);
        tvDeviceVersion = view.findViewById(R.id.tv_device_version);
        tvDeviceVersionUnread = view.findViewById(R.id.tv_device_version_unread);

        imgPhoto.setOnClickListener(this);
        view.findViewById(R.id.tv_user_name).setOnClickListener(this);
        view.findViewById(R.id.tv_user_tag).setOnClickListener(this);
        view.findViewById(R.id.btn_device_add).setOnClickListener(this);
        view.findViewById(R.id.tv_my_track).setOnClickListener(this);
        view.findViewById(R.id.tv_his_track).setOnClickListener(this);
        view.findViewById(R.id.tv_offline_map).setOnClickListener(this);
        view.findViewById(R.id.tv_product_info).setOnClickListener(this);
        view.findViewById(R.id.tv_common_problem).setOnClickListener(this);
        view.findViewById(R.id.tv_equipment).setOnClickListener(this);
        view.findViewById(R.id.tv_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_update).setOnClickListener(this);
        view.findViewById(R.id.tv_about).setOnClickListener(this);
        view.findViewById(R.id.tv_customer_number).setOnClickListener(this);
        view.findViewById(R.id.tv_online_store).setOnClickListener(this);
        view.findViewById(R.id.tv_my_partner).setOnClickListener(this);
        view.findViewById(R.id.layout_device_update).setOnClickListener(this);
        view.findViewById(R.id.tv_aid_organizations).setOnClickListener(this);
        view.findViewById(R.id.tv_pre_warning).setOnClickListener(this);
        view.findViewById(R.id.img_setting).setOnClickListener(this);
        // A long press on the device name sends the exit command through McuHandle; returning
        // false lets the event continue to other handlers.
        tvDeviceName.setOnLongClickListener(v -> {
            McuHandle.getInstance().sendExitAdhoc();
            return false;
        });
    }

    private void initData() {
        // Without a logged-in user nothing is filled in, and refreshDeviceInfo is only reached
        // past this check.
        if (SparkApplication.getUserInfo() == null) return;
        tvVersion.setText("V" + AppUtils.getAppVersionName());
        tvUserName.setText(SparkApplication.getUserInfo().getName());
        String tag = SparkApplication.getUserInfo().getTags();
        if (!TextUtils.isEmpty(tag)) {
            // Commas in the stored tag string are shown with the Chinese enumeration comma, e.g.
            // "a,b" becomes "a、b"; an empty tag leaves the view's previous text.
            tvUserTag.setText(tag.replace(",", "、"));
        }
        refreshDeviceInfo();
        String photoUrl = HttpConstants.imgUrl(SparkApplication.getUserInfo().getAvatar());
        // The placeholder shows while the avatar loads; HttpConstants.imgUrl turns the stored
        // avatar value into the URL Glide loads.
        Glide.with(getRealActivity()).load(photoUrl).placeholder(R.drawable.default_photo).into(imgPhoto);
    }

    public void refreshDeviceInfo() {
        // Name and frequency are shown only when the link is up and the user has a device record;
        // otherwise they reset to "--" and "0.0MHz".
        if (BluetoothCommHelper.get().isConnected() && SparkApplication.getUserInfo().getDeviceInfo() != null) {
            tvDeviceName.setText(SparkApplication.getUserInfo().getDeviceInfo().getName());
            tvFreq.setText(String.format("%sMHz", SparkApplication.getUserInfo().getDeviceInfo().getTransmitFrequency()));
        } else {
            tvDeviceName.setText("--");
            tvFreq.setText(String.format("%sMHz", 0.0));
        }
        // The status label, disconnect action and version row are refreshed as well, so callers
        // get a full device block update from this one call.
        updateDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_device_add:
                //添加设备
                Intent intent = new Intent(getRealActivity(), BluetoothActivity.class); //需要返回
                // The "back" extra is read by BluetoothActivity; the inline comment marks it as
                // needing to return.
                intent.putExtra("back", true);
                startActivity(intent);
                break;
            case R.id.img_photo:
            case R.id.tv_user_name:
            case R.id.tv_user_tag:
                //用户信息
                startActivity(new Intent(getRealActivity(), PersonalActivity.class));
                break;
            case R.id.tv_my_track://我的轨迹
                startActivity(new Intent(getRealActivity(), MyTrackActivity.class));
                break;
            case R.id.tv_his_track://他的轨迹
                startActivity(new Intent(getRealActivity(), HisTrackActivity.class));
                break;
            case R.id.tv_offline_map://离线地图
                startActivity(new Intent(getRealActivity(), OfflineMapActivity.class));
                break;
            case R.id.tv_product_info://运用说明
                startActivity(new Intent(getRealActivity(), OperationInstructionActivity.class));
                break;
            case R.id.tv_common_problem://常见问题
                startActivity(new Intent(getRealActivity(), ProblemActivity.class));
                break;
            case R.id.tv_equipment:
                EquipmentActivity.toActivity(getRealActivity());
                break;
            case R.id.tv_feedback://意见反馈
                startActivity(new Intent(getRealActivity(), FeedbackActivity.class));
                break;
            case R.id.tv_update://版本更新
                UpdateManager.checkAppVersion(getRealActivity(), true);
                break;
            case R.id.tv_about://关于我们
                Intent it = new Intent(getRealActivity(), AboutActivity.class);
                // Passes whatever number is on screen; if getCustomPhone has not answered yet,
                // this is the layout's initial text.
                it.putExtra("custom_number", tvCustomNumber.getText().toString());
                startActivity(it);
                break;
            case R.id.tv_customer_number://客服
                callPhone(tvCustomNumber.getText().toString());
                break;
            case R.id.tv_online_store:
                ContentActivity.toOnlineShop(getContext());
                break;
            case R.id.tv_my_partner: //我的同伴
                PartnerActivity.toActivity(getRealActivity());
                break;
            case R.id.layout_device_update://设备升级
                // A device update check needs the connected device's version, so without it the
                // user is asked to reconnect and no request is made.
                if (TextUtils.isEmpty(SparkApplication.getDeviceVesion())) {
                    ToastUtils.showToast("设备版本信息获取失败，请重新连接获取");
                    return;
                }
                // True makes the response either open DeviceUpdateActivity or show the up-to-date
                // toast.
                getDeviceViersions(true);
                break;
            case R.id.img_setting: //设置
                SettingActivity.toActivity(getRealActivity());
                break;
            case R.id.tv_aid_organizations://救援组织
                AidOrgActivity.toActivity(getRealActivity());
                break;
            case R.id.tv_pre_warning://事故预警
                PreWarningActivity.toActivity(getRealActivity());
                break;
        }
    }

    private void callPhone(String phone) {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE; the call only starts
        // when every requested permission is granted, and a denial does nothing.
        XXPermissions.with(this)
                .permission("android.permission.CALL_PHONE")
                .request((permissions, all) -> {
                    if (all) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                });
    }

    /**
     * 获取客服电话
     */
    private void getCustomPhone() {
        // Asks the content API for the entry under the customer-phone code; the body of the
        // returned ContentInfo is used as the phone number, and failures go to
        // RxHelper.throwable().
        Map<String, String> params = new HashMap<>();
        params.put("code", C.CONTENT_CODE_CUSTOMPHONE);
        OkHttpManager.get().get("api/content/getbycode", params)
                .map(s -> GsonUtil.json2Obj(s, ContentInfo.class))
                .subscribe(bean -> {
                    String phone = bean.getBody();
                    tvCustomNumber.setText(phone);
                }, RxHelper.throwable());
    }

    //
    // 监听蓝牙状态
    //
    @Override
    public void onBlueSocketStatusChange(BlueSocketStatus status, BluetoothDevice bluetoothDevice) {
        // Any link status change only re-runs the status and version row; name and frequency are
        // refreshed in refreshDeviceInfo, not here.
        updateDeviceInfo();
    }

    // 更新设备连接状态
    private void updateDeviceInfo() {
        // All four checks must pass; a live link without a device record on the user still shows
        // the disconnected state.
        if (BluetoothCommHelper.get().isConnected() && BluetoothCommHelper.get().getCurDevice() != null && SparkApplication.getUserInfo() != null && SparkApplication.getUserInfo().getDeviceInfo() != null) {
            tvDeviceStatus.setText("断开连接");
            tvDeviceStatus.setTextColor(0xFF4086F6);
            // The label turns into a disconnect button that asks for confirmation, with the device
            // name taken from the on-screen text.
            tvDeviceStatus.setOnClickListener(v -> CommonDialog.newBuilder(getRealActivity())
                    .title("提示")
                    .content(String.format("是否断开与设备【%s】的连接?", tvDeviceName.getText().toString()))
                    .cancelBtn("取消", null)
                    .sureBtn("确定", v2 -> {
                        // After unbonding, the user's device record and id are cleared, so the
                        // following refreshDeviceInfo fails the device-info check and falls back
                        // to the disconnected display.
                        BluetoothCommHelper.get().removeBond(BluetoothCommHelper.get().getCurDevice());
                        if (SparkApplication.getUserInfo() != null) {
                            SparkApplication.getUserInfo().setDeviceInfo(null);
                            SparkApplication.getUserInfo().setDeviceId("");
                        }
                        ToastUtils.showToast("已断开连接");
                        refreshDeviceInfo();
                    })
                    .create().show());
            // The version row is shown or hidden through the label's parent, so the whole row goes
            // together.
            tvDeviceVersion.setText(SparkApplication.getDeviceVesion());
            ((View) tvDeviceVersion.getParent()).setVisibility(View.VISIBLE);
        } else {
            tvDeviceStatus.setTextColor(0xFFB1AFAF);
            tvDeviceStatus.setText("未连接");
            // Clearing the listener stops a stale disconnect dialog from opening while nothing is
            // connected.
            tvDeviceStatus.setOnClickListener(null);
            tvDeviceVersion.setText("");
            ((View) tvDeviceVersion.getParent()).setVisibility(View.GONE);
        }
    }

    //
    // 设备配对信息更新事件
    //
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvPairInfo(PairInfo data) {
        // A new pairing can bring a new device version, so the badge is recomputed from a fresh
        // server list.
        updateDeviceInfo();
        getDeviceViersions(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateVersion(VersionInfo versionInfo) {
        // Only the app version badge is touched; the event payload itself is not read.
        tvVersionUnread.setVisibility(UpdateManager.hasNewVersion ? View.VISIBLE : View.GONE);
    }

    private void updateDeviceVersion(boolean needForward) {
        // The badge shows on the first entry for which CommonUtils.versionCompare(server version,
        // device version) returns true; only then, and when asked, the full list is forwarded to
        // the update screen.
        for (VersionInfo info : mDeviceVersionInfos) {
            if (CommonUtils.versionCompare(info.getVersion(), SparkApplication.getDeviceVesion())) {
                tvDeviceVersionUnread.setVisibility(View.VISIBLE);
                if (needForward) {
                    DeviceUpdateActivity.toActivity(getRealActivity(), mDeviceVersionInfos);
                }
                return;
            }
        }
        // Reached only when no entry matched, including when the list is empty.
        tvDeviceVersionUnread.setVisibility(View.GONE);
        if (needForward) ToastUtils.showToast("当前已是最新版本");
    }

    /**
     * 获取设备升级信息
     */
    private void getDeviceViersions(boolean needForward) {
        Map<String, String> params = new HashMap<>();
        // The query always sends the same fixed platform and version values, whatever device is
        // connected.
        params.put("platform", "DP8100");
        params.put("version", "V1.0.0");
        OkHttpManager.get().get("api/appversioning/list", params)
                .map(s -> GsonUtil.gson2List(s, VersionInfo.class))
                .subscribe(list -> {
                    // A null or empty answer keeps the previous list and badge instead of clearing
                    // them.
                    if (list == null || list.isEmpty()) return;
                    mDeviceVersionInfos.clear();
                    mDeviceVersionInfos.addAll(list);
                    // Without a known device version there is nothing to compare against, so the
                    // list is stored but the badge is left as it is.
                    if (!TextUtils.isEmpty(SparkApplication.getDeviceVesion())) {
                        updateDeviceVersion(needForward);
                    }
                }, RxHelper.throwable());
    }

}
