/*
 * Shows a scan page that finds nearby Bluetooth devices whose names start with one of two accepted
 * prefixes, lists them, and pairs the one the user taps. A scan runs on open, on rescan taps and
 * whenever Bluetooth turns on. Devices found by the BLE and classic search, by the headset-profile
 * proxy and by ACL-connected broadcasts are merged into the list. Tapping a device opens a classic
 * socket and makes sure the system (A2DP) link is up. The page then sends a bind command and
 * starts a 30-second timeout, which an EventBus PairInfo reply cancels; a successful reply reports
 * the device to the server. refreshResultView alone switches the page between its scan layout and
 * its result layout.
 */
package com.brivaren.spark.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.permission.OnPermissionCallback;
import com.brivaren.common.permission.XXPermissions;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.helper.blt.BlueSocketListener;
import com.brivaren.helper.blt.BlueSystemConnectListener;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.DeviceBindRequest;
import com.brivaren.spark.http.request.DeviceUnbindRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.BlePairItemInfo;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.protocol.bean.PairInfo;
import com.brivaren.spark.ui.activity.base.BaseActivity;
import com.brivaren.spark.ui.adapter.BluetoothPairAdapter;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.view.RippleView;
import com.brivaren.spark.util.ProgressDialogUtil;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BluetoothActivity.class.getSimpleName();

    /**
     * Page states passed only to refreshResultView; their values serve just to tell the cases
     * apart.
     */
    private static final int BLE_CLOSED = 1;
    private static final int BLE_SCANING = 2;
    private static final int BLE_FOUND = 3;
    private static final int BLE_NOT_FOUND = 4;
    private static final int BLE_SUCCESS = 5;
    private static final int BLE_FAILURE = 6;


    /**
     * Built on the main thread, so it posts to the main looper; it is used only to arm and cancel
     * mWaitRunnable.
     */
    private Handler mHandler = new Handler();
    private BluetoothPairAdapter mPairAdapter;
    private RecyclerView mRecyclerView;
    RippleView mRippleView;
    /**
     * Built once in initBluetooth and reused by every later call to startScanBluetooth.
     */
    private SearchRequest mSearchRequest;
    TextView tvTitle;
    TextView tvSubtitle;
    TextView tvListTitle;
    TextView tvStatus;
    View vScanLayout;
    View vResultLayout;
    ImageView imgResultIcon;
    TextView tvResultTitle;
    TextView tvResultMessage;
    Button btnResult;
    View vJump;
    View vBack;

    /**
     * The back flag picks the page mode. True means it was opened from inside the app and shows a
     * back button; false means the first-run flow, which shows a skip entry instead.
     * refreshResultView later reads that mode back from vBack's visibility.
     */
    public static void toActivity(Context context, boolean back) {
        Intent intent = new Intent(context, BluetoothActivity.class);
        intent.putExtra("back", back);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        // initView must run before initBluetooth, because initBluetooth may call
        // startScanBluetooth or refreshResultView, and both touch these views and mPairAdapter.
        initView();
        initBluetooth();

        // Registration is what delivers PairInfo events to onRecvPairInfo; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // ACL-connected broadcasts let a matching device that connects outside the scan still show
        // up in the list.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        registerReceiver(mBroadcastReceiver, filter);
        // Runs after initBluetooth may already have started a scan; a denial stops that scan.
        initPermission();
    }

    private void initPermission() {
        // Below Android 6.0 the location permissions are granted at install time, so there is
        // nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 6.0 才用动态权限
            return;
        }
        String[] mPermissionList = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // If both permissions are already held, no request or prompt is made.
        if (XXPermissions.isGrantedPermission(this, mPermissionList)) {
            return;
        }
        XXPermissions.with(this)
                .permission(mPermissionList)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // The default handling runs first; then the search started in
                        // initBluetooth is stopped and the user is told that location access
                        // blocks scanning.
                        OnPermissionCallback.super.onDenied(permissions, never);
                        BluetoothCommHelper.get().stopSearch();
                        ToastUtils.showToast("定位权限已被禁止，无法进行蓝牙扫描");
                    }
                });
    }

    private void initView() {
        vScanLayout = findViewById(R.id.cl_ble_scan_layout);
        tvTitle = findViewById(R.id.tv_ble_title);
        tvSubtitle = findViewById(R.id.tv_ble_subtitle);
        tvListTitle = findViewById(R.id.tv_ble_list_title);
        mRippleView = findViewById(R.id.ripple_view);
        tvStatus = findViewById(R.id.tv_ble_status);
        vResultLayout = findViewById(R.id.cl_ble_connected_layout);
        imgResultIcon = findViewById(R.id.img_ble_connected_result);
        tvResultTitle = findViewById(R.id.tv_ble_connected_title);
        tvResultMessage = findViewById(R.id.tv_ble_connected_subtitle);
        btnResult = findViewById(R.id.btn_result);

        // The status text doubles as the rescan button, handled in onClick.
        findViewById(R.id.tv_ble_status).setOnClickListener(this);
        vBack = findViewById(R.id.img_back);
        vBack.setOnClickListener(this);
        vJump = findViewById(R.id.tv_jump);
        vJump.setOnClickListener(this);
        // With back true, only the back button shows; otherwise (first run) only the skip entry
        // shows.
        if (getIntent().getBooleanExtra("back", false)) {
            vJump.setVisibility(View.GONE);
            vBack.setVisibility(View.VISIBLE);
        } else {
            vJump.setVisibility(View.VISIBLE);
            vBack.setVisibility(View.GONE);
        }

        mRecyclerView = findViewById(R.id.rv_ble_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, the repeated setList calls during a scan redraw rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        mPairAdapter = new BluetoothPairAdapter(this);
        mPairAdapter.setOnItemClickListener(new BluetoothPairAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlePairItemInfo info, int pos) {
                // A tap on the device that is already connected only shows a toast. Any other tap,
                // or any tap while nothing is connected, goes to connectBluetooth, which drops the
                // current socket first.
                if (BluetoothCommHelper.get().isConnected()) {
                    if (BluetoothCommHelper.get().getCurDevice().getAddress().equals(info.getAddress())) {
                        ToastUtils.showToast("当前设备已连接");
                    } else {
                        connectBluetooth(info.getDevice());
                    }
                } else {
                    connectBluetooth(info.getDevice());
                }
            }
        });
        mRecyclerView.setAdapter(mPairAdapter);
        // The status bar height is used as top padding so the layout starts below the status bar.
        findViewById(R.id.root_view).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
    }

    private void initBluetooth() {
        // Cached helper state is cleared only when nothing is connected, so an existing connection
        // survives reopening this page.
        if (!BluetoothCommHelper.get().isConnected()) {
            BluetoothCommHelper.get().clearCache();
        }
        // Asks the library for one 500 ms BLE pass, then three 10 000 ms classic passes. The
        // 30-second limit passed to search in startScanBluetooth caps the whole run.
        mSearchRequest = new SearchRequest.Builder()
                .searchBluetoothLeDevice(500, 1)
                .searchBluetoothClassicDevice(10000, 3)
                .build();
        // The listener starts a scan when Bluetooth turns on. That includes the case where the
        // user accepts the dialog below, so the dialog itself never starts a scan.
        BluetoothCommHelper.get().registerBluetoothStateListener(mBluetoothStateListener);
        if (BluetoothCommHelper.get().isBluetoothOpened()) {
            startScanBluetooth();
        } else {
            refreshResultView(BLE_CLOSED);
            CommonDialog.newBuilder(this).title("提示").content("蓝牙未打开，是否确定打开？")
                    .cancelBtn("否", null)
                    .sureBtn("是", v -> {
                        // A false return only shows a toast; the page stays in the closed state
                        // until the adapter reports it is on.
                        if (!BluetoothCommHelper.get().openBluetooth()) {
                            ToastUtils.showToast("蓝牙打开失败，请确定蓝牙权限是否已被禁止！", Toast.LENGTH_LONG);
                        }
                    }).create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Back simply closes the page; skip opens MainActivity and closes this one; the status
        // text rescans only if Bluetooth is on.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_jump:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.tv_ble_status:
                //重新搜索对讲机
                if (BluetoothCommHelper.get().isBluetoothOpened()) {
                    startScanBluetooth();
                } else {
                    ToastUtils.showToast("蓝牙未打开");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothCommHelper.get().unregisterBluetoothStateListener(mBluetoothStateListener);
        BluetoothCommHelper.get().stopSearch();
        EventBus.getDefault().unregister(this);
        // Removing the timeout keeps it from firing after the page is gone.
        mHandler.removeCallbacks(mWaitRunnable);
        //配对页面点击返回就断开，已经配对的不断开
        if (SparkApplication.getUserInfo() != null && SparkApplication.getUserInfo().getDeviceInfo() == null) {
            BluetoothCommHelper.get().classicDisconnect();
        }

        unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * 蓝牙开关变化监听
     */
    private BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            // Only the switch to on is acted on; turning Bluetooth off does nothing here.
            if (openOrClosed) {
                startScanBluetooth();
            }
        }
    };


    public void startScanBluetooth() {
        refreshResultView(BLE_SCANING);
        mRippleView.startAnimation();

        // A fresh map for each scan, shared by the proxy and search callbacks below. Keying by MAC
        // address means repeated hits for one device update its entry instead of adding rows.
        final Map<String, BlePairItemInfo> mDeviceMap = new HashMap<>();
        mPairAdapter.clear();
        // The live connected device is seeded first and marked paired, so it stays listed even if
        // the search never sees it.
        if (BluetoothCommHelper.get().getCurDevice() != null && BluetoothCommHelper.get().isConnected()) {
            BluetoothDevice device = BluetoothCommHelper.get().getCurDevice();
            BlePairItemInfo blePairItemInfo = new BlePairItemInfo();
            blePairItemInfo.setDevice(device);
            blePairItemInfo.setAddress(device.getAddress());
            blePairItemInfo.setPaired(true);
            blePairItemInfo.setName(device.getName());
            mDeviceMap.put(device.getAddress(), blePairItemInfo);
        }

        // When a headset-profile device is connected, the proxy is fetched asynchronously and its
        // prefix-matching devices are added as paired. The proxy is closed right after its device
        // list has been read.
        int headsetState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
        if (headsetState == BluetoothAdapter.STATE_CONNECTED) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                    for (BluetoothDevice device : connectedDevices) {
                        if (device.getName() != null && (device.getName().trim().toUpperCase().startsWith("HKT") || device.getName().trim().toUpperCase().startsWith("HRST"))) {
                            BlePairItemInfo blePairItemInfo = new BlePairItemInfo();
                            blePairItemInfo.setDevice(device);
                            blePairItemInfo.setAddress(device.getAddress());
                            blePairItemInfo.setPaired(true);
                            blePairItemInfo.setName(device.getName());
                            mDeviceMap.put(device.getAddress(), blePairItemInfo);
                            // The adapter is handed the whole map each time, so it always shows
                            // every entry collected so far.
                            mPairAdapter.setList(mDeviceMap.values());
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.HEADSET);
        }
        // Searches for at most 30 seconds; both the stop and cancel callbacks end the page's
        // scanning state.
        BluetoothCommHelper.get().search(mSearchRequest, 30 * 1000, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                CommonLog.d(TAG, "onScanStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                CommonLog.d(TAG, "result: " + result.getName() + " - " + result.toString() + " - rssi: " + result.rssi);
                String mac = result.getAddress();
                // Names are trimmed and upper-cased before the prefix test, so " hkt-a1" matches
                // just like "HKT-A1".
                if (result.getName().trim().toUpperCase().startsWith("HKT") || result.getName().trim().toUpperCase().startsWith("HRST")) {
                    //过滤信号 0 的设备
                    if (result.rssi != 0) {
                        BlePairItemInfo info = mDeviceMap.get(mac);
                        // An existing entry, such as the seeded connected device, keeps its paired
                        // flag. A new entry takes its paired flag from the system bond state.
                        if (info == null) {
                            info = new BlePairItemInfo();
                            info.setPaired(BluetoothDevice.BOND_BONDED == result.device.getBondState());
                        }
                        info.setDevice(result.device);
                        info.setRssi(result.rssi);
                        info.setAddress(result.getAddress());
                        info.setName(result.getName());
                        mDeviceMap.put(mac, info);
                        mPairAdapter.setList(mDeviceMap.values());
                        // With more than one entry, the first size−1 rows are rebound. For
                        // example, with 3 devices rows 0 and 1 are refreshed.
                        if (mDeviceMap.size() > 1) {
                            mPairAdapter.notifyItemRangeChanged(0, mDeviceMap.size() - 1);
                        }
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                CommonLog.d(TAG, "onSearchStopped: ");
                mRippleView.stopAnimatoin();
                // The seeded connected device counts toward the size here, so the page can show
                // the found state even when the search itself found nothing.
                refreshResultView(mDeviceMap.size() > 0 ? BLE_FOUND : BLE_NOT_FOUND);
            }

            @Override
            public void onSearchCanceled() {
                CommonLog.d(TAG, "onSearchCanceled: ");
                mRippleView.stopAnimatoin();
                refreshResultView(mDeviceMap.size() > 0 ? BLE_FOUND : BLE_NOT_FOUND);
            }
        });
    }


    /**
     * Any earlier socket is dropped before the new connect. The progress dialog stays up until a
     * failure, the timeout or a PairInfo reply closes it.
     */
    private void connectBluetooth(BluetoothDevice device) {
        BluetoothCommHelper.get().classicDisconnect();
        ProgressDialogUtil.showProgressDialog(BluetoothActivity.this);
        BluetoothCommHelper.get().classicConnect(device, new BlueSocketListener() {
            @Override
            public void onBlueSocketStatusChange(BlueSocketStatus blueSocketStatus, BluetoothDevice socketDevice) {
                if (blueSocketStatus == BlueSocketStatus.CONNECTED) {
                    // If A2DP is already up, the fixed two-byte command and the bind request go
                    // out at once and the 30-second timeout is armed. Otherwise the callback
                    // sleeps 2 s on the thread that delivered it, then tries the system
                    // connection.
                    if (BluetoothCommHelper.get().isA2dpConnected()) {
                        BluetoothCommHelper.get().write(new byte[]{0x52, 0x57});
                        McuHandle.getInstance().sendBluetoothBind();
                        mHandler.postDelayed(mWaitRunnable, 30 * 1000);
                    } else {
                        SystemClock.sleep(2000);
                        connectSystemBluetooth(device);
                    }
                } else if (blueSocketStatus == BlueSocketStatus.DISCONNECT) {
                    ToastUtils.showToast("连接失败");
                    ProgressDialogUtil.closeProgressDialog();
                    refreshResultView(BLE_FAILURE);
                }
            }
        });
    }

    public void connectSystemBluetooth(BluetoothDevice device) {
        BluetoothCommHelper.get().connectSystemBluetooth(this, device, new BlueSystemConnectListener() {
            @Override
            public void connected(boolean socketConnected, boolean bondSuccess) {
                // Either a connected socket or a successful bond counts as success. Success waits
                // 2 s, then runs the same command, bind and timeout steps as the direct A2DP path.
                if (socketConnected || bondSuccess) {
                    SystemClock.sleep(2000);
                    BluetoothCommHelper.get().write(new byte[]{0x52, 0x57});
                    McuHandle.getInstance().sendBluetoothBind();
                    mHandler.postDelayed(mWaitRunnable, 30 * 1000);
                } else {
                    ToastUtils.showToast("系统蓝牙连接失败");
                    ProgressDialogUtil.closeProgressDialog();
                    // On failure the socket opened in connectBluetooth is closed as well.
                    BluetoothCommHelper.get().classicDisconnect();
                    refreshResultView(BLE_FAILURE);
                }
            }
        });
    }

    /**
     * Fires 30 seconds after the bind request unless onRecvPairInfo cancels it first. It removes
     * the bond of the current device and redraws the list, but leaves the page's result view as it
     * was.
     */
    private Runnable mWaitRunnable = () -> {
        ToastUtils.showToast("设备无响应，请重新连接！");
        BluetoothCommHelper.get().removeBond(BluetoothCommHelper.get().getCurDevice());
        ProgressDialogUtil.closeProgressDialog();
        mPairAdapter.notifyDataSetChanged();
    };


    private void bindDevice(BluetoothDevice device, String model, String serial, double sendFreq, double recvFreq, int colorCode, int slot) {
        DeviceBindRequest request = new DeviceBindRequest();
        request.setMacAddress(device.getAddress());
        request.setName(device.getName());
        request.setModel(device.getAddress());
        request.setSerialNumber(model);
        request.setNumber(serial);
        // Frequencies are written with five decimals, so 409.75 becomes "409.75000". The int
        // fields become their decimal text.
        request.setTransmitFrequency(String.format("%.5f", sendFreq));
        request.setReceiveFrequency(String.format("%.5f", recvFreq));
        request.setColorCode(colorCode + "");
        request.setSlot(slot + "");
        // The callback is null, so the result of the bind request is not observed.
        OkHttpManager.get().post("api/device/binding", new RequestObject(request), null);
    }


    /**
     * 刷新界面显示内容
     *
     * @param status 显示状态
     */
    private void refreshResultView(int status) {
        // The scan states (closed, scanning, found, not found) show the scan layout, while success
        // and failure show the result layout. The list title is visible only in the found state.
        switch (status) {
            case BLE_CLOSED:
                vResultLayout.setVisibility(View.GONE);
                vScanLayout.setVisibility(View.VISIBLE);
                tvTitle.setText("蓝牙未打开");
                tvSubtitle.setText("请打开手机蓝牙，并确保对讲机为开机状态");
                tvListTitle.setVisibility(View.INVISIBLE);
                tvStatus.setText("");
                break;
            case BLE_SCANING:
                vResultLayout.setVisibility(View.GONE);
                vScanLayout.setVisibility(View.VISIBLE);
                tvTitle.setText("搜索对讲机");
                tvSubtitle.setText("请打开手机蓝牙，并确保对讲机为开机状态");
                tvListTitle.setVisibility(View.INVISIBLE);
                tvStatus.setText("");
                break;
            case BLE_FOUND:
                vResultLayout.setVisibility(View.GONE);
                vScanLayout.setVisibility(View.VISIBLE);
                tvTitle.setText("找到对讲机");
                tvSubtitle.setText("请选择要连接的对讲机");
                tvListTitle.setVisibility(View.VISIBLE);
                tvStatus.setText("没有对应设备，继续扫描");
                break;
            case BLE_NOT_FOUND:
                vResultLayout.setVisibility(View.GONE);
                vScanLayout.setVisibility(View.VISIBLE);
                tvTitle.setText("未找到对讲机");
                tvSubtitle.setText("请尝试重新搜索对讲机");
                tvListTitle.setVisibility(View.INVISIBLE);
                tvStatus.setText("没有对应设备，继续扫描");
                break;
            case BLE_SUCCESS:
                vResultLayout.setVisibility(View.VISIBLE);
                vScanLayout.setVisibility(View.GONE);
                imgResultIcon.setImageResource(R.drawable.bluetooth_connected);
                tvResultTitle.setText("连接成功");
                tvResultMessage.setText("欢迎使用示例科技对讲机");
                // vBack is visible only when the page was opened with back set to true. In that
                // case the button reads "next" and just closes the page; in first-run mode it
                // opens MainActivity first.
                if (vBack.getVisibility() != View.GONE) {
                    btnResult.setText("下一步");
                } else {
                    btnResult.setText("跳转到首页");
                }
                btnResult.setOnClickListener(v -> {
                    if (vBack.getVisibility() == View.GONE) {
                        startActivity(new Intent(BluetoothActivity.this, MainActivity.class));
                    }
                    finish();
                });
                break;
            case BLE_FAILURE:
                vResultLayout.setVisibility(View.VISIBLE);
                vScanLayout.setVisibility(View.GONE);
                imgResultIcon.setImageResource(R.drawable.bluetooth_failed);
                tvResultTitle.setText("连接失败");
                tvResultMessage.setText("没有连接设备");
                btnResult.setText("重新扫描");
                // Rescanning goes through startScanBluetooth, which switches back to the scan
                // layout through BLE_SCANING.
                btnResult.setOnClickListener(v -> startScanBluetooth());
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvPairInfo(PairInfo info) {
        // The timeout is cancelled before anything else, so it cannot remove the bond after a
        // reply has arrived.
        mHandler.removeCallbacks(mWaitRunnable);
        ProgressDialogUtil.closeProgressDialog();
        if (info.isSuccess()) {
            ToastUtils.showToast("配对成功");
            refreshResultView(BLE_SUCCESS);
            // Spaces are stripped from the serial code, so "AB 12 3" becomes "AB123". The numeric
            // device id is sent as text.
            String model = info.getSerialCode().replace(" ", "");
            bindDevice(BluetoothCommHelper.get().getCurDevice(), model, info.getDeviceId() + "", info.getSendFreq(), info.getRecvFreq(),
                    info.getColorCode(), info.getSlot());
        } else {
            ToastUtils.showToast("配对已被拒绝，请选择其他设备");
            // On a rejected pairing the bond is removed so the user can choose another device; the
            // result view is left unchanged.
            BluetoothCommHelper.get().removeBond(BluetoothCommHelper.get().getCurDevice());
        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bond-state changes are received but not acted on. ACL connections of prefix-matching
            // devices are added as paired.
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device.getName() != null && (device.getName().trim().toUpperCase().startsWith("HKT") || device.getName().trim().toUpperCase().startsWith("HRST"))) {
                        BlePairItemInfo blePairItemInfo = new BlePairItemInfo();
                        blePairItemInfo.setDevice(device);
                        blePairItemInfo.setAddress(device.getAddress());
                        blePairItemInfo.setPaired(true);
                        blePairItemInfo.setName(device.getName());
                        // The duplicate test uses BlePairItemInfo's equals against the adapter's
                        // current list.
                        if (!mPairAdapter.getList().contains(blePairItemInfo)) {
                            mPairAdapter.addItem(blePairItemInfo);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A successful unbind removes the system bond and marks the row unpaired. An error shows the
     * server message. The finish callback closes the progress dialog opened here.
     */
    private void unbindDevice(BlePairItemInfo info) {
        ProgressDialogUtil.showProgressDialog(this);
        DeviceUnbindRequest request = new DeviceUnbindRequest();
        request.setMacAddress(info.getAddress());
        OkHttpManager.get().post("api/device/unbundling", request, new HttpRequestCallback() {

            @Override
            public void onSuccess(String content) {
                BluetoothCommHelper.get().removeBond(info.getDevice());
                info.setPaired(false);
                mPairAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(msg);
            }

            @Override
            public void finish() {
                ProgressDialogUtil.closeProgressDialog();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        registerReceiver(mBroadcastReceiver, filter);
    }




}
