/*
 * Shows one task on an AMap map and turns TaskManager callbacks (the ITaskView methods) into
 * markers, track lines, header statistics, rankings, chat and dialogs. onCreate binds the views,
 * checks location settings and prepares AMapManager2. It then attaches to or creates a
 * TaskManager, whose onInit callback finishes setup and starts the adhoc lookup. The adhoc flow
 * runs through requestAdhocInfo, handleAdhocInfo, the sync dialog, writeFreq to the radio,
 * onAdhocAck and finally syncAdhoc. TaskService.taskManager and currentTaskId are static state
 * shared with other screens, and the EventBus registration lasts from onCreate to onDestroy.
 */
package com.brivaren.spark.ui.activity.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.BarUtils;
import com.bumptech.glide.Glide;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.permission.OnPermissionCallback;
import com.brivaren.common.permission.XXPermissions;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.FileUtils;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.db.manager.MessageModelManager;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.AdhocSyncRequest;
import com.brivaren.spark.http.request.DeviceBindRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.manage.AMapManager2;
import com.brivaren.spark.manage.AdhocManager;
import com.brivaren.spark.manage.TaskManager;
import com.brivaren.spark.manage.inf.ITaskView;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.map.AMapPopupWindow;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.picture.GlideEngine;
import com.brivaren.spark.pojo.Action;
import com.brivaren.spark.pojo.AdhocCreateInfo;
import com.brivaren.spark.pojo.AdhocSyncInfo;
import com.brivaren.spark.pojo.AdhocUpdateInfo;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.DirectionInfo;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.MyLatlng;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskListInfo;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TaskPointRankInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.TeamMarkInfo;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.LocationBean;
import com.brivaren.spark.pojo.bean.MarkerBean;
import com.brivaren.spark.pojo.msg.LocationMsg;
import com.brivaren.spark.pojo.msg.TaskUserMsg;
import com.brivaren.spark.pojo.msg.TestValueMsg;
import com.brivaren.spark.pojo.msg.UserLocateMsg;
import com.brivaren.spark.pojo.msg.VoiceTagMsg;
import com.brivaren.spark.pojo.result.AdhocResult;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.protocol.bean.AdhocAckInfo;
import com.brivaren.spark.protocol.bean.ScoRecordInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.activity.partner.WeatherActivity;
import com.brivaren.spark.ui.activity.task.TaskAdhocActivity;
import com.brivaren.spark.ui.activity.team2.TeamSettingActivity;
import com.brivaren.spark.ui.adapter.bean.ChatMessage;
import com.brivaren.spark.ui.dialog.AdhocTipDialog;
import com.brivaren.spark.ui.dialog.ChatMessageDialog;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.dialog.MarkInfoDialog;
import com.brivaren.spark.ui.dialog.TeamDirectionDialog;
import com.brivaren.spark.ui.dialog.TeamRankDialog;
import com.brivaren.spark.ui.dialog.TeamTaskDialog;
import com.brivaren.spark.ui.dialog.TeamUserDialog;
import com.brivaren.spark.ui.ext.AidOrgApi;
import com.brivaren.spark.ui.ext.TeamHelper;
import com.brivaren.spark.ui.service.TaskService;
import com.brivaren.spark.ui.view.ChatMessageView;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.RxHelper;
import com.brivaren.spark.util.TaskSubLayoutHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskActivity extends BaseTitleActivity implements ITaskView {

    private static final String TAG = TaskActivity.class.getSimpleName();


    @BindView(R.id.map_view)
    TextureMapView mapView;
    @BindView(R.id.imgv_location)
    TextView imgvLocation;
    @BindView(R.id.imgv_user1)
    ImageView imgvUser1;
    @BindView(R.id.imgv_user2)
    ImageView imgvUser2;
    @BindView(R.id.imgv_user3)
    ImageView imgvUser3;
    @BindView(R.id.layout_header_info1)
    LinearLayout layoutHeaderInfo1;
    @BindView(R.id.layout_header_info2)
    LinearLayout layoutHeaderInfo2;
    @BindView(R.id.layout_ranks)
    RelativeLayout layoutRanks;
    @BindView(R.id.tv_latitude)
    TextView tvLatitude;
    @BindView(R.id.tv_longitude)
    TextView tvLongitude;
    @BindView(R.id.tv_altitude)
    TextView tvAltitude;
    @BindView(R.id.view_voice_tag)
    View viewVoiceTag;
    @BindView(R.id.view_adhoc_tag)
    View viewAdhocTag;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.layout_sub_task)
    LinearLayout layoutSubTask;
    /**
     * Wraps layoutSubTask inside the drawer. Its listener, set in onCreate, shows or hides the
     * task points of the sub-tasks the user toggles.
     */
    private TaskSubLayoutHelper taskSubLayoutHelper;

    // 距离
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    // 时间
    @BindView(R.id.tv_time)
    TextView tvTime;
    // 速度
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    // 开始记录
    @BindView(R.id.tv_start_record)
    View viewStartRecord;
    // 停止记录
    @BindView(R.id.tv_stop_record)
    View viewStopRecord;
    // 头部信息布局
    @BindView(R.id.layout_header)
    View layoutHeader;

    /**
     * Created in onCreate and fed every chat message even while hidden, so its history is complete
     * when the user opens it. It also follows this activity's resume, pause and destroy calls.
     */
    private ChatMessageDialog mChatMessageDialog;
    /**
     * Flipped by switchFullScreen. setTrackSummaryInfo reads it so that incoming summaries do not
     * bring the header back while the map is full screen.
     */
    private boolean isFullScreen;
    private TaskManager taskManager;
    private AMapManager2 aMapManager;
    /**
     * Cleared after the first own location fix has recentred the map, so later fixes do not keep
     * pulling the view back to the user.
     */
    private boolean isFirstAdjustToCenter = true;
    /**
     * The delayed first centering from onCreate, cancelled in onDestroy.
     */
    private Disposable mCenterTimer;
    /**
     * Set when a dialog sends the user to system settings. onResume then reruns the location check
     * once and clears it.
     */
    private boolean isPermissionSetting = false;
    /**
     * Static so other code can see which task screen is open. It is set in onCreate and reset to
     * null in onDestroy.
     */
    public static String currentTaskId = null;
    private String taskId;

    /**
     * The first argument is stored under the "taskId" extra, which onCreate loads as the task to
     * show, and the title under "taskName". No voice flag is passed, so the unread voice marker
     * starts hidden.
     */
    public static void toActivity(Context context, String teamId, String title) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("taskId", teamId);
        intent.putExtra("taskName", title);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument form, plus "isShowVoiceTag", which onCreate uses to show the unread
     * voice marker on entry.
     */
    public static void toActivity(Context context, String teamId, String title, boolean isShowVoiceChat) {
        Intent intent = new Intent(context, TaskActivity.class);
        intent.putExtra("taskId", teamId);
        intent.putExtra("taskName", title);
        intent.putExtra("isShowVoiceTag", isShowVoiceChat);
        context.startActivity(intent);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_team;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first, because every later step in onCreate touches @BindView fields.
        ButterKnife.bind(this);

        // taskId must be set before showTaskPoints and initTaskManager below use it; the same
        // value is copied into the static currentTaskId.
        currentTaskId = taskId = getIntent().getStringExtra("taskId");
        setTitleText(getIntent().getStringExtra("taskName"));

        // 检查定位权限
        checkLocationPermisson(this);
        // The map must receive the saved state before getMap is used. The permission check just
        // before this only shows dialogs and does not stop this setup from running.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        // The manager starts with auto-fit on and distance lines off, which matches tvRule
        // starting unselected. Only the current task's points are shown until sub-tasks are
        // toggled in the drawer.
        aMapManager = new AMapManager2(this, mapView.getMap());
        aMapManager.setAutoJustScreen(true);
        aMapManager.showLines(false);
        aMapManager.showTaskPoints(taskId, true);

        // Every marker tap on the map goes through markerClick, which picks a dialog by the object
        // attached to the marker.
        mapView.getMap().setOnMarkerClickListener(markerClick);
        TeamHelper.initMapLocation(mapView.getMap());

        // The header with distance, time and speed stays hidden until recording starts through
        // clickStartRecord or a recording summary arrives.
        showHeaderLayout(false);
        mChatMessageDialog = new ChatMessageDialog(this);

        layoutHeader.setVisibility(View.GONE);
        // tvCount is only written by the test subscriber below, so it stays hidden here.
        tvCount.setVisibility(View.GONE);
        // 是否显示语音未读标记
        viewVoiceTag.setVisibility(getIntent().getBooleanExtra("isShowVoiceTag", false) ? View.VISIBLE : View.GONE);

        // 初始化任务管理器
        initTaskManager();
        // Registration enables the @Subscribe methods below; onDestroy unregisters before it posts
        // its own VoiceTagMsg.
        EventBus.getDefault().register(this);

        // 适当延时让地图自动调整中心点
        mCenterTimer = Observable.timer(400, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Runs once, 400 ms after creation on the main thread, re-enabling auto-fit
                    // and centering again once the markers have had time to appear. The Disposable
                    // is kept so onDestroy can cancel a pending run.
                    aMapManager.setAutoJustScreen(true);
                    aMapManager.justToCenter();
                });
        taskSubLayoutHelper = new TaskSubLayoutHelper(layoutSubTask);
        // The listener receives a comma-separated id string. For example "a,b" with isShow false
        // hides the task points of task a and of task b.
        taskSubLayoutHelper.setListener((isShow, subTaskIds) -> {
            String[] ids = subTaskIds.split(",");
            for (String id : ids) {
                aMapManager.showTaskPoints(id, isShow);
            }
        });
        // The toolbar back arrow asks for confirmation only while a track is recording; otherwise
        // it closes the screen at once.
        vToolBar.setNavigationOnClickListener(view -> {
            if (!showExitDialog()) {
                finish();
            }
        });
    }

    /**
     * 检查APP定位权限
     *
     * @param context
     */
    public void checkLocationPermisson(Context context) {
        // 检查系统的定位服务是否打开
        if (!CommonUtils.isLocationEnabled(context)) {
            // If the system location service is off, this shows the dialog and returns without
            // checking the app permission. After the user comes back from settings, onResume calls
            // this whole method again, so the permission step runs then. Cancelling finishes the
            // activity.
            CommonDialog.newBuilder(context)
                    .title("需要打开系统定位服务")
                    .content("用于提供精确的定位及导航服务")
                    .cancelBtn("暂不开启", v -> finish())
                    .sureBtn("去设置", v -> {
                        isPermissionSetting = true;
                        CommonUtils.openLocationService(context);
                    })
                    .create()
                    .show();
            return;
        }

        // 检查APP权限
        if (!XXPermissions.isGrantedPermission(context, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
            // Fine and coarse location are requested together. onGranted does nothing, because the
            // map setup in onCreate has already run.
            XXPermissions.with(context)
                    .permission(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A permanent denial shows a non-cancelable dialog that opens the app
                            // permission page and sets isPermissionSetting. Any other denial shows
                            // a toast and finishes the activity.
                            if (never) {
                                CommonDialog.newBuilder(context)
                                        .title("需要打开APP定位权限")
                                        .content("用于提供精确的定位存储")
                                        .cancelAble(false)
                                        .cancelBtn("暂不开启", v -> finish())
                                        .sureBtn("去设置", v -> {
                                            isPermissionSetting = true;
                                            XXPermissions.startPermissionActivity(context, permissions);
                                        })
                                        .create()
                                        .show();
                            } else {
                                ToastUtils.showToast("权限未授权，无法使用");
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Follows the same request and denial flow as the location check, for the storage pair, but
     * has no system-service step.
     */
    public void checkStoragePermission(Context context) {
        // 检查APP权限
        if (!XXPermissions.isGrantedPermission(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
            XXPermissions.with(context)
                    .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (never) {
                                CommonDialog.newBuilder(context)
                                        .title("需要打开APP存储空间权限")
                                        .content("用于提供数据存储")
                                        .cancelAble(false)
                                        .cancelBtn("暂不开启", v -> finish())
                                        .sureBtn("去设置", v -> {
                                            isPermissionSetting = true;
                                            XXPermissions.startPermissionActivity(context, permissions);
                                        })
                                        .create()
                                        .show();
                            } else {
                                ToastUtils.showToast("权限未授权，无法使用");
                                finish();
                            }
                        }
                    });
        }
    }

    @OnClick({R.id.imgv_chack, R.id.tv_layer, R.id.tv_rule, R.id.tv_start_record,
            R.id.tv_stop_record, R.id.tv_mark, R.id.imgv_full_screen, R.id.layout_ranks,
            R.id.imgv_location, R.id.imgv_chat_message, R.id.imgv_weather, R.id.imgv_display})
    public void onViewClicked(View view) {
        // Dispatches the bound clicks. Actions that need loaded task data are gated by isInit,
        // which shows a toast while loading or after a failed load. The drawer case reads the
        // sub-task list directly.
        switch (view.getId()) {
            case R.id.tv_layer:
                layer();
                break;
            case R.id.tv_start_record:
                clickStartRecord();
                break;
            case R.id.tv_stop_record:
                clickStopRecord();
                break;
            case R.id.tv_mark:
                addMarker();
                break;
            case R.id.imgv_chat_message:
                if (isInit()) {
                    // Opening the chat clears the unread marker. INVISIBLE keeps its layout space,
                    // unlike GONE.
                    mChatMessageDialog.show();
                    viewVoiceTag.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.imgv_chack:
                if (isInit()) {
                    // Adhoc needs the user to be both a task member and joined. After that a
                    // connected Bluetooth radio is also required before TaskAdhocActivity opens.
                    if (!taskManager.getTaskData().getMyUser().isJoinTask() || !taskManager.getTaskData().getMyUser().isTaskMember()) {
                        ToastUtils.showToast("未参与任务，不能加入自组网");
                    } else {
                        if (!BluetoothCommHelper.get().isConnected()) {
                            ToastUtils.showToast("未连接对讲机，无法使用自组网");
                            return;
                        }
                        TaskAdhocActivity.toActivity(this, taskManager);
                    }
                }
                break;
            case R.id.imgv_full_screen:
                switchFullScreen();
                break;
            case R.id.tv_rule:
                showDistanceLine();
                break;
            case R.id.layout_ranks:
                showRankingDialog();
                break;
            case R.id.imgv_location:
                location();
                break;
            case R.id.imgv_weather:
                weather();
                break;
            case R.id.imgv_display:
                // The filter drawer opens only when the task has sub-tasks.
                if (taskManager.getTaskData().getSubTaskList().isEmpty()) {
                    ToastUtils.showToast("无子任务可筛选");
                    return;
                }
                drawerLayout.openDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

    /**
     * 天气信息
     */
    private void weather() {
        // Needs a last known fix; without one, this only shows a toast.
        AMapLocation aMapLocation = ALocationManager.get().getLastKnownLocation();
        if (aMapLocation == null) {
            ToastUtils.showToast("位置未初始化");
            return;
        }
        // Reverse-geocodes the fix within a 100 m radius. The search is asynchronous, and the
        // result's adcode is handed to WeatherActivity.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 100, "autonavi");
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                // Only result code 1000 is treated as success; any other code shows a failure
                // toast.
                if (code == 1000) {
                    RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                    WeatherActivity.toActivity(TaskActivity.this, regeocodeAddress.getAdCode());
                } else {
                    ToastUtils.showToast("获取位置信息失败");
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The TextureMapView needs the activity's lifecycle calls forwarded by hand, here and in
        // onPause and onDestroy.
        mapView.onResume();

        if (mChatMessageDialog != null) {
            mChatMessageDialog.onResume();
        }
        // Runs only after a dialog sent the user to settings, so the check is repeated once with
        // the user's new choice.
        if (isPermissionSetting) {
            checkLocationPermisson(this);
            isPermissionSetting = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (mChatMessageDialog != null) {
            mChatMessageDialog.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the delayed centering from onCreate so it cannot run against a destroyed map.
        mCenterTimer.dispose();
        mapView.onDestroy();
        if (mChatMessageDialog != null) {
            mChatMessageDialog.onDestroy();
        }
        if (userDialog != null) {
            userDialog.dismiss();
            userDialog = null;
        }
        // Detaches this view from the TaskManager before stopping it, so no callback reaches views
        // that are being torn down.
        stopTaskManager();
        if (initDialog != null) {
            initDialog.dismiss();
            initDialog = null;
        }
        EventBus.getDefault().unregister(this);
        // Tells subscribers whether this task still has unread voice messages, read from the
        // marker's visibility at the moment of leaving.
        EventBus.getDefault().post(new VoiceTagMsg(taskId, viewVoiceTag.getVisibility() == View.VISIBLE));
        currentTaskId = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_team, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu entries open their screens only after isInit passes and pass along the current
        // task data.
        switch (item.getItemId()) {
            case R.id.menu_data:
                if (isInit()) {
                    TeamDataActivity.toActivity(this, taskManager.getTaskData());
                }
                break;
            case R.id.menu_settting:
                if (isInit()) {
                    TeamSettingActivity.toActivity(this, taskManager.getTaskData());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 图层
     */
    private void layer() {
        // Opens the map layer picker as a popup anchored to the map.
        AMapPopupWindow aMapPopupWindow = new AMapPopupWindow(this, mapView.getMap());
        aMapPopupWindow.setAnimationStyle(R.style.MapPopupWindowAnimation);
        aMapPopupWindow.show(mapView);
    }

    @Override
    public void initChatMessage() {

    }

    /**
     * 显示头布局
     *
     * @param isShow
     */
    private void showHeaderLayout(boolean isShow) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        layoutHeader.setVisibility(visible);
    }

    /**
     * 隐藏/显示距离线
     */
    private void showDistanceLine() {
        // The selected state of tvRule is what decides whether distance lines are drawn; each tap
        // flips it and applies the new state to the map.
        tvRule.setSelected(!tvRule.isSelected());
        aMapManager.showLines(tvRule.isSelected());
    }

    /**
     * 定位到当前队员的位置
     */
    private void location() {
        // Recenters the map through AMapManager2, the same call used after the first own fix.
        aMapManager.justToCenter();
        aMapManager.justToCenter();
    }

    /**
     * 开始记录轨迹
     */
    private void clickStartRecord() {
        // Every guard below shows a toast and returns, so recording starts only when all of them
        // pass, checked in this order.
        if (!isInit()) {
            return;
        }
        UserInfo userInfo = taskManager.getTaskData().getMyUser();
        MyTaskInfo taskInfo = taskManager.getTaskData().getMyTaskInfo();
        boolean isFinish = taskInfo.isFinished();
        if (taskInfo.isDissolutioned()) {
            ToastUtils.showToast("当前任务已解散");
            return;
        }
        if (isFinish) {
            ToastUtils.showToast("当前任务已经结束");
            return;
        }
        if (userInfo == null || !userInfo.isJoinTask()) {
            ToastUtils.showToast("您没有参与当前任务");
            return;
        }
        if (userInfo.isReachTarget()) {
            ToastUtils.showToast("您已完成任务");
            return;
        }
        // 活动还没开始
        long startTime = CommonUtils.parseDateTime(taskInfo.getStartTime());
        // The task start time is compared with the local clock plus the task data's time
        // correction. For example, with a start at 1 000 000 ms, a local clock of 990 000 and a
        // fix of +20 000, the sum is 1 010 000 and recording may start.
        if (System.currentTimeMillis() + taskManager.getTaskData().getSystemTimeFix() < startTime) {
            ToastUtils.showToast("任务还未开始!");
            return;
        }
        TrackSummaryInfo trackSummaryInfo = taskManager.getTaskData().getMyTrackSummaryInfo();
        if (trackSummaryInfo == null) {
            ToastUtils.showToast("获取当前轨迹状态失败");
            return;
        }
        // Record status 1 is the same value setTrackSummaryInfo treats as recording, so a second
        // start is refused.
        if (trackSummaryInfo.getRecordStatus() == 1) {
            ToastUtils.showToast("当前任务进行中");
            return;
        }
        // Only one task manager may be held by TaskService at a time. Confirming stops the held
        // one, clears the static and retries after 200 ms, and that retry passes this check
        // because the static is now null.
        if (TaskService.taskManager != null) {
            // 已经有任务在记录，提示退出
            String content = null;
            if (TaskService.taskManager.getTaskData().getMyUser().isCreater()) {
                // 自己创建的任务
                content = String.format("您已经加入任务[%s],是否先结束该任务?", TaskService.taskManager.getTaskData().getMyTaskInfo().getName());
            } else {
                // 加入的任务
                content = String.format("您已经加入任务[%s],是否先结束该任务?", TaskService.taskManager.getTaskData().getMyTaskInfo().getName());
            }
            CommonDialog.newBuilder(this)
                    .title("提示")
                    .content(content)
                    .cancelBtn("取消", null)
                    .sureBtn("确定", v -> {
                        // 结束旧记录
                        TaskManager taskManager = TaskService.taskManager;
                        if (taskManager != null && taskManager.getTaskData() != null) {
                            taskManager.stop();
                        }
                        TaskService.taskManager = null;
                        // 延时重试
                        Observable.timer(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                .subscribe(aLong -> clickStartRecord());

                    })
                    .create()
                    .show();
            return;
        }
        // 申请后台定位权限
        boolean granted = XXPermissions.isGrantedPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION");
        // Background location is requested with no callback, and recording starts whatever the
        // user answers.
        if (!granted) {
            XXPermissions.with(this)
                    .permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                    .request(null);
        }

        // The buttons and header switch right away; later track summaries set them again from the
        // real record status.
        viewStartRecord.setVisibility(View.GONE);
        viewStopRecord.setVisibility(View.VISIBLE);
        showHeaderLayout(true);
        taskManager.startRecordTrack();
    }

    /**
     * 停止记录轨迹
     */
    private void clickStopRecord() {
        // Recording stops only after confirmation; the buttons swap back before stopRecordTrack
        // runs.
        CommonDialog.newBuilder(this)
                .title("提示")
                .content("请确认是否要结束？")
                .cancelBtn("取消", null)
                .sureBtn("确认", v -> {
                    viewStopRecord.setVisibility(View.GONE);
                    viewStartRecord.setVisibility(View.VISIBLE);
                    taskManager.stopRecordTrack();
                })
                .create()
                .show();
    }

    /**
     * 添加标注
     */
    private void addMarker() {
        // Silently does nothing until the task data and the current user are loaded.
        if (taskManager == null || taskManager.getTaskData() == null || taskManager.getTaskData().getMyUser() == null) {
            return;
        }
        TaskUser userInfo = taskManager.getTaskData().getMyUser();
        LocationBean locationBean = userInfo.getLastLocation();
        if (!userInfo.hasAddMarkerPermission()) {
            ToastUtils.showToast("没有权限添加标注");
            return;
        }
        // A task member who has not joined is refused. Users who are not task members pass this
        // check if they have the add-marker permission.
        if (userInfo.isTaskMember() && !userInfo.isJoinTask()) {
            ToastUtils.showToast("未参与任务不能添加标注");
            return;
        }
        if (locationBean == null) {
            ToastUtils.showToast("位置初始化中");
            return;
        }
        // Opens the gallery for images with selectionMode 1, so only the first result is used.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .selectionMode(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result == null || result.isEmpty()) {
                            ToastUtils.showToast("获取图片失败");
                            return;
                        }
                        String imagePath = result.get(0).getPath();
                        // Content URIs are turned into a file path before the path is handed to
                        // the mark editor.
                        if (PictureMimeType.isContent(imagePath)) {
                            imagePath = FileUtils.getPathFromContentUri(Uri.parse(imagePath), TaskActivity.this);
                        }
                        toMarkActivity(imagePath);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    @Override
    public void onRecvChatMessage(ChatMessage chatMessage) {
        if (mChatMessageDialog != null) {
            mChatMessageDialog.onRecvChatMessage(chatMessage);
        }
        // Only types 1, 2 and 9 can raise the marker; all other types stop here.
        if (chatMessage.getType() != 2 &&
                chatMessage.getType() != 9 && chatMessage.getType() != 1) {
            // 不是语音信息,不做提示
            return;
        }

        // 对话框是否显示
        if (mChatMessageDialog.isShowing()) {
            // 对话框已显示，不显示红点提示
            viewVoiceTag.setVisibility(View.INVISIBLE);
        } else {
            // 对话框未显示则添加未读提示
            if (chatMessage.getType() == 9 || chatMessage.getType() == 1) {
                viewVoiceTag.setVisibility(View.VISIBLE);
            } else if (chatMessage.getType() == 2) {
                // Type 2 raises the marker only when ChatMessageView auto-play is off. Types 1 and
                // 9 always raise it while the dialog is closed.
                if (!ChatMessageView.isAutoPlay()) {
                    // 未自动播放时显示未读红点
                    viewVoiceTag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    AMap.OnMarkerClickListener markerClick = marker -> {
        // MarkerBean markers return true after opening their dialog, which consumes the tap.
        if (marker.getObject() != null && marker.getObject() instanceof MarkerBean) {
            MarkerBean markerBean = (MarkerBean) marker.getObject();
            // Null until the first location fix; the dialogs then show no distance.
            AMapLocation lastLocation = ALocationManager.get().getLastKnownLocation();
            LatLng fromLocation = lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (markerBean.getType() == MarkerBean.Type.USER) {
                // The user is looked up again by id, so the dialog shows current task data, and
                // the dialog is anchored to the marker's position.
                showUserDialog(taskManager.getTaskData().getUserInfo(markerBean.getUserInfo().getId()), marker.getPosition());
                return true;
            } else if (markerBean.getType() == MarkerBean.Type.TASK) {
                // 点击子任务
                showTeamTaskDialog(markerBean, fromLocation);
                return true;
            } else if (markerBean.getType() == MarkerBean.Type.TARGET) {
                // 目标点
                showTeamTaskDialog(markerBean, fromLocation);
                return true;
            } else if (markerBean.getType() == MarkerBean.Type.TAG) {
                // 自定义标注点
                new MarkInfoDialog(this)
                        .setMarkerInfo(markerBean.getMarkerInfo())
                        .show();
                return true;
            }
        } else if (marker.getObject() != null && marker.getObject() instanceof DirectionInfo) {
            // 定向
            AMapLocation lastLocation = ALocationManager.get().getLastKnownLocation();
            LatLng fromLocation = lastLocation == null ? null : new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            DirectionInfo directionInfo = (DirectionInfo) marker.getObject();
            // The direction dialog can navigate to the target in a map app or cancel the running
            // direction through the TaskManager.
            TeamDirectionDialog dialog = new TeamDirectionDialog(this, directionInfo, fromLocation);
            dialog.setOnClickListener(view -> {
                if (view.getId() == R.id.tv_gogo) {
                    // 导航此处
                    String naviTitle = directionInfo.getTitle();
                    AMapUtils.openMap(this, directionInfo.getLatitude(), directionInfo.getLongitude(), naviTitle);
                } else if (view.getId() == R.id.tv_cancel_direction) {
                    // 取消定向
                    taskManager.stopDirection();
                }
            });
            dialog.show();
        } else if (marker.getObject() == null) {
            // A marker with no attached object opens the current user's dialog, but only for a
            // member who is not an onlooker and has a last location.
            TaskUser userInfo = taskManager.getTaskData().getMyUser();
            if (userInfo != null && userInfo.isTaskMember() && userInfo.getUserRole() != UserInfo.ROLE_ONLOOKER && userInfo.getLastLocation() != null) {
                showUserDialog(userInfo, userInfo.getLastLocation().latLng());
            }
        }
        // DirectionInfo markers, object-less markers and unmatched MarkerBean types return false,
        // leaving the tap unconsumed.
        return false;
    };


    /**
     * Kept so that a repeated init failure replaces the old retry dialog and so that onDestroy can
     * dismiss it.
     */
    CommonDialog initDialog = null;

    @Override
    public void onRecvLocation(UserInfo userInfo, LocationBean location) {
        // Any user's fix moves that user's marker. Only the user's own fix updates the coordinate
        // text and the one-time centering.
        aMapManager.updateLocation(MarkerBean.createByUserBean(userInfo), location.myLatlng());
        if (userInfo.isSelf()) {
            tvLatitude.setText(String.format("北纬%.6f", location.getLatitude()));
            tvLongitude.setText(String.format("东经%.6f", location.getLongitude()));
            // The altitude is shown rounded to whole metres, for example 123.6 becomes "124".
            tvAltitude.setText(String.format("当前海拔%.0f米", location.getAltitude()));
            // 当前位置进行调整缩放
            if (isFirstAdjustToCenter) {
                aMapManager.justToCenter();
                isFirstAdjustToCenter = false;
            }
        }

        // 刷新用户信息
        refreshUserDialog();
    }

    @Override
    public void setTrackSummaryInfo(TrackSummaryInfo trackSummaryInfo) {
        // A null summary leaves the header and buttons unchanged.
        if (trackSummaryInfo == null) {
            return;
        }
        boolean isRecording = trackSummaryInfo.getRecordStatus() == 1;
        // 全屏不做处理
        if (!isFullScreen) {
            showHeaderLayout(isRecording);
        }
        // Distance is divided by 1000 and shown to two decimals, so 12345 becomes "12.35". Speed
        // is multiplied by 3.6, so 2.5 becomes "9.00". Time goes through formatTime.
        tvDistance.setText(String.format("%.2f", (trackSummaryInfo.getDistance() / 1000.0)));
        tvTime.setText(formatTime(trackSummaryInfo.getTime()));
        tvSpeed.setText(String.format("%.2f", trackSummaryInfo.getSpeed() * 3.6f));
        // 检查是否有权限结束
        if (taskManager.getTaskData().getMyUser().isTaskMember()) {
            // Only task members get the start or stop button that matches the record status; for
            // others the buttons are left as onInit set them.
            viewStartRecord.setVisibility(isRecording ? View.GONE : View.VISIBLE);
            viewStopRecord.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReachTask(UserInfo userInfo, TaskPointInfo taskPointInfo) {
        // The reached point's marker is refreshed first, so its new state shows on the map.
        MarkerBean markerBean = MarkerBean.createByTaskInfo(taskPointInfo);
        aMapManager.updateLocation(markerBean, new MyLatlng(taskPointInfo.getLatitude(), taskPointInfo.getLongitude()));
        // 有用户到达
        if (userInfo.isSelf() && taskPointInfo.getType() == 0) {
            // When the user reaches a type 0 point, a non-cancelable dialog is shown and
            // confirming it hides the header. Every other arrival only shows a toast.
            CommonDialog.newBuilder(this)
                    .title("您已经抵达目的地")
                    .cancelAble(false)
                    .sureBtn("确定", v -> {
                        showHeaderLayout(false);
                    })
                    .create()
                    .show();
        } else {
            // The toast names the user and the point, labelled as the destination for type 0 and
            // as a task point otherwise.
            ToastUtils.showToast(String.format("%s抵达%s:%s", userInfo.getSelfName(), (taskPointInfo.getType() == 0) ? "目的地" : "任务点", taskPointInfo.getTitle()));
        }

        // Arrivals can change the ranking, so the top-three avatars are rebuilt.
        resetRankViews();
    }

    @Override
    public void justMapCenter() {
        aMapManager.justToCenter();
    }

    @Override
    public void onDismissTask(String endTitle) {
        // Non-cancelable, and confirming finishes the screen, because the task no longer exists
        // for this user.
        CommonDialog.newBuilder(this)
                .title("提示")
                .content(endTitle)
                .sureBtn("确定", view -> {
                    finish();
                })
                .cancelAble(false)
                .create()
                .show();
    }

    @Override
    public void onInit() {
        // Called back by the TaskManager after start. The status decides between the retry dialog
        // and the full screen setup below.
        CommonLog.i(TAG, "onInit()");
        // 初始化失败
        if (taskManager.getInitStatus() == 2) {
            // Dismisses any earlier retry dialog first, so repeated failures never stack dialogs.
            // Retrying calls start on the same manager.
            if (initDialog != null) {
                initDialog.dismiss();
                initDialog = null;
            }
            initDialog = CommonDialog.newBuilder(this)
                    .cancelAble(false)
                    .title("提示")
                    .content("任务初始化失败，是否重试？")
                    .cancelBtn("取消", view -> finish())
                    .sureBtn("确定", view -> taskManager.start())
                    .create();
            initDialog.show();
            return;
        }
        // Sets the title to the task name and user count before the user check, which needs the
        // loaded user.
        onHandleTaskInfo(taskManager.getTaskData().getMyTaskInfo());
        TaskUser userInfo = taskManager.getTaskData().getMyUser();
        if (userInfo == null) {
            CommonDialog.newBuilder(this)
                    .cancelAble(false)
                    .title("提示")
                    .content("初始化失败，用户信息为空!")
                    .sureBtn("确定", view -> finish())
                    .create()
                    .show();
            return;
        }
        // Both record buttons are set from the task data's recording flag, so a screen reopened
        // during recording shows stop.
        boolean isRecording = taskManager.getTaskData().isTrackRecording();
        viewStartRecord.setVisibility(isRecording ? View.GONE : View.VISIBLE);
        viewStopRecord.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        // 初始化当前用户坐标点
        if (ALocationManager.get().getLastKnownLocation() != null) {
            if (userInfo.isTaskMember() && userInfo.isJoinTask()) {
                // Uses the last fix from ALocationManager so the user's own marker appears before
                // the TaskManager delivers a location, but only for a joined member.
                aMapManager.updateLocation(MarkerBean.createByUserBean(userInfo), new MyLatlng(ALocationManager.get().getLastKnownLocation().getLatitude(), ALocationManager.get().getLastKnownLocation().getLongitude()));
            }
        }
        // 中心点
        if (!aMapManager.isHasCenter()) {
            // If no center is chosen yet, the target task point is preferred. Without a target,
            // the user's own marker is used if the user has joined or has ROLE_RECURER.
            TaskPointInfo targetTaskPointInfo = taskManager.getTaskData().getTargetTaskPoint();
            if (targetTaskPointInfo != null) {
                aMapManager.setCenter(MarkerBean.createByTaskInfo(targetTaskPointInfo));
            } else {
                // 没有目标点
                if (userInfo != null && (userInfo.isJoinTask() || userInfo.getUserRole() == UserInfo.ROLE_RECURER)) {
                    aMapManager.setCenter(MarkerBean.createByUserBean(userInfo));
                }
            }
        }

        // 显示个人轨迹
        aMapManager.showTrack(MarkerBean.createByUserBean(taskManager.getTaskData().getMyUser()), true);

        if (taskManager.getTaskData().getMyUser().getUserRole() != UserInfo.ROLE_ONLOOKER || taskManager.getTaskData().getMyUser().getUserRole() == UserInfo.ROLE_RECURER) {
        }
        if (!taskManager.getTaskData().getMyUser().isTaskMember()) {
            // 开始,停止轨迹
            viewStartRecord.setVisibility(View.GONE);
            // Users who are not task members never see the record buttons, whatever the recording
            // flag said above.
            viewStopRecord.setVisibility(View.GONE);
        }

        // 初始化好了完成回调
        if (mChatMessageDialog == null) {
            mChatMessageDialog = new ChatMessageDialog(this);
        }
        // The chat dialog can only be initialised with the manager after the task data has loaded,
        // which is why this waits for onInit.
        mChatMessageDialog.onInit(taskManager);
        // 请求自组网信息
        requestAdhocInfo(true);

        // 定向
        taskManager.initDirection();

        // Runs last, because it makes the TaskManager the map's location source and pushes the
        // current fix into it.
        initMyLocation();
    }


    @Override
    public void onRecvTaskPointLocation(TaskPointInfo taskPointInfo) {
        MyLatlng myLatlng = new MyLatlng(taskPointInfo.getLatitude(), taskPointInfo.getLongitude());
        // Task point markers are created or moved through updateLocation, the same call that
        // places user markers.
        aMapManager.updateLocation(MarkerBean.createByTaskInfo(taskPointInfo), myLatlng);
    }

    @Override
    public void onRecvMarkerPoint(MarkerInfo markerInfo) {
        MarkerBean markerBean = MarkerBean.createByMarkerInfo(markerInfo);
        // Live markers use addTag; the sync path in onHandleMarker uses setTag.
        aMapManager.addTag(markerBean, markerInfo.myLatlng());
    }

    @Override
    public void onRecvTrackData(UserInfo userInfo, List<LocationBean> list) {
        // Converts the received points into MyLatlng in order and draws them as this user's track
        // line.
        List<MyLatlng> latlngs = new ArrayList<>();
        for (LocationBean locationBean : list) {
            latlngs.add(locationBean.myLatlng());
        }
        aMapManager.initTrackLine(MarkerBean.createByUserBean(userInfo), latlngs);
    }

    @Override
    public void onRecvTaskEndMsg(String msg) {
        // Only informs the user; unlike onDismissTask, it does not finish the screen.
        CommonDialog.newBuilder(this)
                .title(msg)
                .sureBtn("确定", v -> {
                })
                .create()
                .show();
    }

    @Override
    public void onTip(boolean isDialog, String tip) {
        // isDialog chooses between a dialog that must be confirmed and a short toast.
        if (isDialog) {
            CommonDialog.newBuilder(this)
                    .content(tip)
                    .sureBtn("确定", v -> {
                    })
                    .create()
                    .show();
        } else {
            ToastUtils.showToast(tip);
        }
    }

    @Override
    public void onHandleTaskInfo(MyTaskInfo taskInfo) {
        // Reads the name and count from the task data rather than from the argument, so "Hike"
        // with 5 users gives "Hike (5)".
        setTitleText(String.format("%s (%d)", taskManager.getTaskData().getMyTaskInfo().getName(), taskManager.getTaskData().getTaskUserCount()));
    }

    @Override
    public void onHandleMarker(Action action, MarkerInfo markerInfo) {
        // SYNC clears all tag markers and rebuilds them from the task data's marker list, ignoring
        // the argument. DEL removes one marker, and any other action sets or moves it.
        if (action == Action.SYNC) {
            // 同步
            aMapManager.cleanTagMarkers();
            for (MarkerInfo marker : taskManager.getTaskData().getMarkerList()) {
                aMapManager.setTag(MarkerBean.createByMarkerInfo(marker), new MyLatlng(marker.getLatitude(), marker.getLongitude()));
            }
        } else if (action == Action.DEL) {
            aMapManager.deleteTag(MarkerBean.createByMarkerInfo(markerInfo));
        } else {
            aMapManager.setTag(MarkerBean.createByMarkerInfo(markerInfo), new MyLatlng(markerInfo.getLatitude(), markerInfo.getLongitude()));
        }
    }

    @Override
    public void onHandleTaskPoint(Action action, TaskPointInfo taskPointInfo) {
        // SYNC rebuilds every task point from the task data. DEL removes the point's marker
        // through deleteUser, and any other action creates or moves it.
        if (action == Action.SYNC) {
            // 清空任务点,重新添加
            aMapManager.cleanTaskPoints();
            for (TaskPointInfo pointInfo : taskManager.getTaskData().getTaskPointList()) {
                aMapManager.updateLocation(MarkerBean.createByTaskInfo(pointInfo), new MyLatlng(pointInfo.getLatitude(), pointInfo.getLongitude()));
            }
        } else if (action == Action.DEL) {
            // 删除任务点
            aMapManager.deleteUser(MarkerBean.createByTaskInfo(taskPointInfo));
        } else {
            // 更新任务点坐标
            aMapManager.updateLocation(MarkerBean.createByTaskInfo(taskPointInfo), new MyLatlng(taskPointInfo.getLatitude(), taskPointInfo.getLongitude()));
        }
    }

    @Override
    public void onHandleRanking(Action action, TaskPointRankInfo rankInfo) {
        // The action and rank info are not used; the top-three avatars are always rebuilt from the
        // task data.
        resetRankViews();
    }

    @Override
    public void onHandleUser(Action action, UserInfo userInfo) {
        // Only DEL and UDP change the map. Every action refreshes the title count, notifies
        // TaskUserMsg subscribers and refreshes the chat dialog.
        if (action == Action.DEL) {
            // 删除员工
            aMapManager.deleteUser(MarkerBean.createByUserBean(userInfo));
        } else if (action == Action.UDP) {
            // 更新员工信息
            aMapManager.updateUser(MarkerBean.createByUserBean(userInfo));
        }
        setTitleText(String.format("%s (%d)", taskManager.getTaskData().getMyTaskInfo().getName(), taskManager.getTaskData().getTaskUserCount()));
        // 通知重新绑定用户角色
        if (EventBus.getDefault().hasSubscriberForEvent(TaskUserMsg.class)) {
            // Posted only when someone subscribes to TaskUserMsg.
            EventBus.getDefault().post(new TaskUserMsg(action, userInfo));
        }
        // 更新聊天界面
        if (mChatMessageDialog != null) {
            mChatMessageDialog.onRefresh(taskManager);
        }
    }

    @Override
    public void onHandleAdhocSyncInfo(AdhocSyncInfo adhocSyncInfo) {
        CommonLog.i(TAG, "onHandleAdhocSyncInfo()");
        // Clears the request flag so requestAdhocInfo really fetches again; the sync dialog is
        // shown only when the ad hoc role is 1.
        try {
            isAdhoceRequested = false;
            requestAdhocInfo(adhocSyncInfo.getAdHocRole() == 1); // 主网才弹框
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 自组网是网主才提示重新同步
        if (adhocSyncInfo.getAdHocRole() == 1 && mChatMessageDialog != null) {
            // For role 1, a type 8 message is put into the chat locally to tell the user the adhoc
            // setup changed and needs syncing. It is attributed to the member named in the sync
            // info.
            TaskUser line = taskManager.getTaskData().getUserInfo(adhocSyncInfo.getMemberId());
            ChatMessage message = new ChatMessage();
            message.setType(8);
            message.setOrigin(2);
            message.setColorFlag(2);
            message.setContent("自组网已更新，请点击进行同步");
            message.setUserInfo(line);
            message.setTime(System.currentTimeMillis());
            mChatMessageDialog.onRecvChatMessage(message);
        }
    }

    @Override
    public void onHandleAdhocCreateInfo(AdhocCreateInfo adhocCreateInfo) {
        // Fetches the adhoc details again without a dialog, after clearing the flag that would
        // block the request.
        CommonLog.i(TAG, "onHandleAdhocCreateInfo()");
        isAdhoceRequested = false;
        requestAdhocInfo(false);
    }

    /**
     * 刷新当前员工位置
     *
     * @param action
     * @param userInfo
     */
    @Override
    public void onHandleUserLocation(Action action, UserInfo userInfo) {
        // Only SYNC is handled: every joined user who has a last location gets a marker at it.
        // Other actions do nothing here.
        if (action == Action.SYNC) {
            // 全部员工
            for (TaskUser user : taskManager.getTaskData().getUserInfoMap().values()) {
                if (user.isJoinTask()) {
                    if (user.getLastLocation() != null) {
                        aMapManager.updateLocation(MarkerBean.createByUserBean(user), user.getLastLocation().myLatlng());
                    }
                }
            }
        }
    }

    @Override
    public void onHandleDirection(Action action, DirectionInfo selfDirection, DirectionInfo targetDirection) {
        // DEL clears the direction overlay. Otherwise it is drawn only when both the own and
        // target directions are present.
        if (action == Action.DEL) {
            aMapManager.cleanDirection();
        } else if (selfDirection != null && targetDirection != null) {
            aMapManager.setDirection(selfDirection, targetDirection);
        }
    }

    @Override
    public void onHandleSubTask(Action action, TaskListInfo subTaskInfo) {
        // ADD, DEL and UDP change one row in the drawer. SYNC rebuilds the whole list.
        if (action == Action.DEL) {
            taskSubLayoutHelper.removeSubTask(subTaskInfo);
        } else if (action == Action.ADD) {
            taskSubLayoutHelper.addSubTask(subTaskInfo);
        } else if (action == Action.UDP) {
            taskSubLayoutHelper.updateSubTask(subTaskInfo);
        } else if (action == Action.SYNC) {
            List<TaskListInfo> subTasks = new ArrayList<>();
            // At level 1 the main task is put in front of the sub-tasks as its own row, built from
            // MyTaskInfo. It is then displayed at index 0, which makes the listener set in
            // onCreate show its points.
            if (taskManager.getTaskData().getMyTaskInfo().getLevel() == 1) {
                // 添加主任务
                MyTaskInfo myTaskInfo = taskManager.getTaskData().getMyTaskInfo();
                TaskListInfo mainTask = new TaskListInfo();
                mainTask.setId(myTaskInfo.getId());
                mainTask.setName(myTaskInfo.getName());
                mainTask.setParentId(myTaskInfo.getParentId());
                mainTask.setLaunchDateTime(myTaskInfo.getLaunchDateTime());
                mainTask.setLevel(1);
                subTasks.add(mainTask);
            }
            subTasks.addAll(taskManager.getTaskData().getSubTaskList());
            taskSubLayoutHelper.initSubTask(subTasks, taskManager.getTaskData().getMyTaskInfo().getLevel());
            // 默认显示主任务
            if (taskManager.getTaskData().getMyTaskInfo().getLevel() == 1) {
                taskSubLayoutHelper.displaySubtask(subTasks.get(0), true);
            }
        }
    }

    /**
     * 格式化显示时间
     * <br>格式：00:00:00
     *
     * @param second 秒数
     * @return
     */
    private String formatTime(long second) {
        // Splits seconds into hours, minutes and seconds. For example 3725 gives 1 hour, leaves
        // 125, then 2 minutes and 5 seconds, shown as "01:02:05". Hours go past 99 without
        // wrapping.
        int hour = (int) (second / 3600);
        second = second % 3600;
        int min = (int) (second / 60);
        int sec = (int) (second % 60);
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * 跳转标注编辑
     */
    private void toMarkActivity(String imagePath) {
        // Reads the last location again by the app user's id, because the fix could have changed
        // while the gallery was open. The marker is placed at that location with the chosen image.
        LocationBean locationBean = taskManager.getTaskData().getLastLocation(SparkApplication.getUserInfo().getId());
        if (locationBean == null) {
            ToastUtils.showToast("没有轨迹，不能添加标注");
            return;
        }
        TeamMarkInfo markInfo = new TeamMarkInfo();
        markInfo.setMemberId(SparkApplication.getUserInfo().getId());
        markInfo.setTeamId(taskId);
        markInfo.setAltitude(locationBean.getAltitude());
        markInfo.setLongitude(locationBean.getLongitude());
        markInfo.setLatitude(locationBean.getLatitude());
        markInfo.setImgPath(imagePath);
        TeamMarkActivity.toActivity(this, markInfo);
    }

    /**
     * 显示排行榜
     */
    private void showRankingDialog() {
        // Shows the full ranking list, while resetRankViews shows only the top three avatars.
        new TeamRankDialog(this, taskManager.getTaskData().getRankingList()).show();
    }

    /**
     * 刷新排名
     */
    private void resetRankViews() {
        // An empty list hides the whole rank row. Otherwise the three slots are filled in order,
        // and slots past the end are hidden, so a two-entry list shows avatars one and two only.
        List<TaskPointRankInfo> rankingList = taskManager.getTaskData().getRankingList();
        if (rankingList.isEmpty()) {
            layoutRanks.setVisibility(View.GONE);
            return;
        }
        layoutRanks.setVisibility(View.VISIBLE);
        ImageView[] imgvUsers = new ImageView[]{imgvUser1, imgvUser2, imgvUser3};
        for (int i = 0; i < 3; i++) {
            if (i >= rankingList.size()) {
                imgvUsers[i].setVisibility(View.GONE);
                continue;
            }
            TaskPointRankInfo rankInfo = rankingList.get(i);
            imgvUsers[i].setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(rankInfo.getUser().getAvatarUrl())
                    .placeholder(R.drawable.default_photo)
                    .into(imgvUsers[i]);
        }
    }

    /**
     * 切换全屏状态
     */
    private void switchFullScreen() {
        // The header is hidden whenever no track is recording. While recording it follows the
        // full-screen flag, together with the toolbar and the status bar.
        isFullScreen = !isFullScreen;
        if (!taskManager.getTaskData().isTrackRecording()) {
            // 未在记录轨迹，直接隐藏topview
            layoutHeader.setVisibility(View.GONE);
        } else {
            // 正在记录轨迹
            layoutHeader.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        }
        vToolBar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        BarUtils.setStatusBarVisibility(this, !isFullScreen);
    }

    private void initTaskManager() {
        // Reuses the TaskService manager when it belongs to the same task, attaching this view and
        // restarting location. Otherwise it builds a new manager and starts it, which later calls
        // onInit.
        if (TaskService.taskManager == null || !TaskService.taskManager.getTaskData().getTaskId().equals(taskId)) {
            taskManager = new TaskManager(taskId);
            taskManager.setTaskView(this);
            taskManager.start();
        } else {
            // 后台传递过来的taskManager，重新设置View
            taskManager = TaskService.taskManager;
            taskManager.setTaskView(this);
            ALocationManager.get().reStart();
        }
    }

    private void stopTaskManager() {
        // The view is detached before the null check, so even a manager with no task data stops
        // calling back into this finished screen.
        taskManager.setTaskView(null);
        if (taskManager.getTaskData() == null) {
            return;
        }
        taskManager.stop();
    }

    /**
     * Init status 2 means loading failed and 0 means still loading; any other value counts as
     * ready. Callers return early when this is false.
     */
    private boolean isInit() {
        // 初始化失败
        if (taskManager.getInitStatus() == 2) {
            ToastUtils.showToast("任务初始化失败");
            return false;
        }
        // 未初始化完成
        if (taskManager.getInitStatus() == 0) {
            ToastUtils.showToast("任务初始化未完成，请稍等...");
            return false;
        }
        return true;
    }

    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_rule)
    TextView tvRule;
    @BindView(R.id.tv_mark)
    TextView tvMark;
    @BindView(R.id.imgv_chack)
    TextView tvAdhoc;


    /**
     * Uses EventBus's default thread mode, so it runs on whichever thread posts the message. It
     * writes a value with three decimals into the hidden tvCount.
     */
    @Subscribe
    public void test(TestValueMsg msg) {
        tvCount.setText(String.format("过滤阈值：%.3f", msg.value));
    }


    /**
     * Blocks repeated adhoc requests. Only the two adhoc handlers clear it, and they do so just
     * before they ask again.
     */
    private boolean isAdhoceRequested;

    /**
     * 获取自组网信息
     */
    private void requestAdhocInfo(boolean showTip) {
        // Returns at once while the flag is set, so onInit and the handlers cannot stack requests.
        // A failed request only prints the error.
        if (isAdhoceRequested) {
            return;
        }
        isAdhoceRequested = true;
        final String activityId = taskManager.getTaskData().getTaskId();
        Map<String, String> params = new HashMap<>();
        // The task id is sent as the "activityid" query parameter of the adhoc detail request.
        params.put("activityid", activityId);
        OkHttpManager.get()
                .get("api/adhoc/getdetail", params)
                .map(s -> GsonUtil.json2Obj(s, AdhocResult.class))
                .subscribe(result -> {
                    handleAdhocInfo(result, showTip);
                }, error -> error.printStackTrace());
    }

    private void handleAdhocInfo(AdhocResult result, boolean showTip) {
        // A result without a creator or a frequency means no adhoc exists, and nothing is changed.
        if (TextUtils.isEmpty(result.getCreatorId()) || TextUtils.isEmpty(result.getFrequency())) {
            return;
        }
        final String userId = taskManager.getTaskData().getMyUser().getId();
        AdhocResult.AdhocMember myMember = null;
        // Marks the adhoc button as selected whenever a usable result arrives, before the
        // membership is known.
        tvAdhoc.setSelected(true);
        // 设备变更标记
        boolean isDeviceChange = false;
        // One pass over the members records whether the creator has synced and whether the current
        // user is a member. It also notes if any member's radio id differs from the device id
        // known for that user.
        for (AdhocResult.AdhocMember member : result.getMembsers()) {
            // 标记创建者同步状态
            if (member.getMemberId().equals(result.getCreatorId())) {
                result.setCreatorAcyn(member.getFlag() == 1);
            }
            // 标记是否加入自组网
            if (member.getMemberId().equals(userId)) {
                result.setJoined(true);
                myMember = member;
            }
            // 检查设备信息是否更变
            UserInfo userInfo = taskManager.getTaskData().getUserInfo(member.getMemberId());
            // Members unknown to the task data or without device info are skipped in the device
            // comparison.
            if (userInfo != null && userInfo.getDeviceInfo() != null && !member.getDmrId().equals(userInfo.getDeviceInfo().getDeviceId())) {
                isDeviceChange = true;
            }
        }
        // 设备信息更变提示
        if (userId.equals(result.getCreatorId()) && isDeviceChange) {
            // Only the creator is told that a device changed.
            CommonDialog.newBuilder(this)
                    .title("提示")
                    .content("自组网设备已变更，需重新同步！")
                    .sureBtn("确定", v -> {
                    })
                    .create()
                    .show();
        }
        // The result is stored on the manager before the membership branches, so writeFreq and
        // onAdhocAck can read it even when this user is not a member.
        taskManager.setAdhocResult(result);
        // Non-members hide the marker and tell the side bar they have nothing to sync.
        if (myMember == null) {
            // 未加入自组网
            viewAdhocTag.setVisibility(View.INVISIBLE);
            // 更新侧边栏
            EventBus.getDefault().post(new AdhocUpdateInfo(false));
            return;
        }
        // 已加入自组网
        if (result.isCreatorAcyn() && myMember.getFlag() != 1) {
            // 创建者已同步且自己未同步,提示
            viewAdhocTag.setVisibility(View.VISIBLE);
            // A member still needs to sync when the creator has synced and the member's own flag
            // is not 1. The dialog appears only if showTip was requested, and the side bar gets
            // the same flag.
            if (showTip) {
                showAdhocSyncDialog();
            }
            // 更新侧边栏
            EventBus.getDefault().post(new AdhocUpdateInfo(showTip));
        } else {
            // 已同步,更新侧边栏
            AdhocManager.addAdhocTaskId(taskManager.getTaskData().getTaskId());
            // Every other member case records the task id with AdhocManager and hides the marker.
            // This includes the case where the creator has not synced yet.
            viewAdhocTag.setVisibility(View.INVISIBLE);
            EventBus.getDefault().post(new AdhocUpdateInfo(false));
        }
    }

    private void showAdhocSyncDialog() {
        // Shown only when this screen is the top activity. Confirming writes the frequency to the
        // radio.
        if (!isTopActivity()) {
            return;
        }
        AdhocTipDialog dialogTip = new AdhocTipDialog(this);
        dialogTip.setIcon(R.drawable.icon_success_tip);
        dialogTip.setTitle("恭喜您已加入自组网！");
        dialogTip.setMessage("请点击确定按钮进行数据同步！");
        dialogTip.setConfirmListener("确定", view -> {
            writeFreq();
        });
        dialogTip.setCancelListener("取消", null);
        dialogTip.show();
    }

    private void writeFreq() {
        // Without a Bluetooth link nothing is sent.
        if (!BluetoothCommHelper.get().isConnected()) {
            ToastUtils.showToast("蓝牙未连接");
            return;
        }
        // The frequency text is parsed as a double, and each member's radio id as an int.
        // parseDouble and parseInt throw NumberFormatException on non-numeric text.
        double freq = Double.parseDouble(taskManager.getAdhocResult().getFrequency());
        int modes[] = new int[taskManager.getAdhocResult().getMembsers().size()];
        int dmrIds[] = new int[taskManager.getAdhocResult().getMembsers().size()];
        for (int i = 0; i < taskManager.getAdhocResult().getMembsers().size(); i++) {
            modes[i] = taskManager.getAdhocResult().getMembsers().get(i).getIndex();
            // modes and dmrIds follow the member order, so index i in both arrays describes the
            // same member.
            dmrIds[i] = Integer.parseInt(taskManager.getAdhocResult().getMembsers().get(i).getDmrId());
        }
        // Sends the work mode, frequency and member arrays to the radio. The follow-up happens in
        // onAdhocAck.
        McuHandle.getInstance().sendJoinAdhoc(taskManager.getAdhocResult().getWorkMode(), freq, modes, dmrIds);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdhocAck(AdhocAckInfo info) {
        // Ignored unless this is the top activity. A value of 0 is the only success; anything else
        // shows a toast.
        if (!isTopActivity()) {
            return;
        }
        if (info != null && info.getValue() == 0) {
            // Copies the adhoc frequency into both the transmit and receive fields of the user's
            // device and reports it to the server. A failure here is only printed.
            try {
                taskManager.getTaskData().getMyUser().getDeviceInfo().setTransmitFrequency(taskManager.getAdhocResult().getFrequency());
                taskManager.getTaskData().getMyUser().getDeviceInfo().setReceiveFrequency(taskManager.getAdhocResult().getFrequency());
                updateDeviceInfo(taskManager.getAdhocResult().getFrequency());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The server sync runs even if the device update above threw.
            syncAdhoc();
        } else {
            ToastUtils.showToast("写频失败");
        }
    }

    private void syncAdhoc() {
        // On success, a toast is shown and the adhoc marker is hidden. Errors go to
        // RxHelper.throwable.
        OkHttpManager.get()
                .post("api/adhoc/synchronization", new RequestObject(new AdhocSyncRequest(taskManager.getTaskData().getTaskId())))
                .subscribe(s -> {
                    ToastUtils.showToast("同步成功");
                    viewAdhocTag.setVisibility(View.INVISIBLE);
                }, RxHelper.throwable());
    }

    /**
     * 更新设备频点
     * <br>自组网加入成功后
     *
     * @param frequency
     */
    public void updateDeviceInfo(String frequency) {
        // Uses the app-wide user's device, not the task's copy, and does nothing without one.
        if (SparkApplication.getUserInfo() == null || SparkApplication.getUserInfo().getDeviceInfo() == null) {
            return;
        }
        DeviceInfo deviceInfo = SparkApplication.getUserInfo().getDeviceInfo();
        DeviceBindRequest request = new DeviceBindRequest();
        request.setMacAddress(deviceInfo.getMacAddress());
        request.setName(deviceInfo.getName());
        request.setModel(deviceInfo.getModel());
        request.setSerialNumber(deviceInfo.getSerialNumber());
        request.setNumber(deviceInfo.getDeviceId());
        request.setTransmitFrequency(frequency);
        request.setReceiveFrequency(frequency);
        request.setColorCode(deviceInfo.getColorCode());
        request.setSlot(deviceInfo.getSlot());
        // Reposts the device binding with the new frequency for both directions. The null callback
        // means the reply is ignored.
        OkHttpManager.get().post("api/device/binding", new RequestObject(request), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserInfo(UserInfo userInfo) {
        // Renames the user in the stored messages for this task. Then, if the user is in the task,
        // it runs the UDP path of onHandleUser.
        MessageModelManager.updateUserName(taskManager.getTaskData().getTaskId(), userInfo.getId(), UserInfo.getShowName(userInfo));
        TaskUser usr = taskManager.getTaskData().getUserInfo(userInfo.getId());
        if (usr != null) {
            // 更新信息
            onHandleUser(Action.UDP, usr);
        }
        // 刷新对话框
        if (mChatMessageDialog != null) {
            mChatMessageDialog.onRefresh(taskManager);
        }
    }

    /**
     * One dialog is reused for every user. showUserDialog refills it, refreshUserDialog updates it
     * while it is showing, and onDestroy dismisses it.
     */
    TeamUserDialog userDialog = null;

    void showUserDialog(TaskUser taskUser, LatLng fromLocation) {
        // The click listener is replaced on each call, so it always refers to the user passed in
        // last. Set-center, navigation and track toggling read that user back from the dialog.
        if (userDialog == null) {
            userDialog = new TeamUserDialog(this);
        }
        userDialog.setOnClickListener(view -> {
            if (view.getId() == R.id.tv_set_center) {
                aMapManager.setCenter(MarkerBean.createByUserBean(userDialog.getUserInfo()));
            } else if (view.getId() == R.id.tv_gogo) {
                String naviTitle = UserInfo.getShowName(userDialog.getUserInfo()) + "的位置";
                AMapUtils.openMap(this, userDialog.getLocation().getLatitude(), userDialog.getLocation().getLongitude(), naviTitle);
            } else if (view.getId() == R.id.tv_show_track) {
                boolean isShowTrack = aMapManager.isShowTrack(MarkerBean.createByUserBean(userDialog.getUserInfo()));
                aMapManager.showTrack(MarkerBean.createByUserBean(userDialog.getUserInfo()), !isShowTrack);
            } else if (view.getId() == R.id.tv_rescued) {
                // Sends the warning-end status for the current user's id in this task and ignores
                // the reply.
                String taskId = taskManager.getTaskData().getTaskId();
                String userId = taskManager.getTaskData().getMyUser().getId();
                String otherId = userId;
                AidOrgApi.updateEarlyWarningStatus(taskId, UserInfo.WARNING_END, otherId)
                        .subscribe(s -> {
                        }, RxHelper.throwable());
            } else if (view.getId() == R.id.tv_direction) {
                TaskUser myUser = taskManager.getTaskData().getMyUser();
                if (myUser != null && myUser.isJoinTask()) {
                    if (myUser.getLastLocation() == null) {
                        ToastUtils.showToast("您的位置未初始化");
                        return;
                    }
                    // The target of a direction is where that user's marker is on the map, not
                    // that user's last fix.
                    LatLng targetLatlng = aMapManager.getMarkerLocation(taskUser.getId());
                    if (targetLatlng == null) {
                        ToastUtils.showToast("定向目标点不存在");
                        return;
                    }
                    String targetTitle = String.format("[%s]的位置", taskUser.getSelfName());
                    // 目标方向
                    DirectionInfo targetDirection = new DirectionInfo();
                    targetDirection.setTitle(targetTitle);
                    targetDirection.setUserId(taskUser.getId());
                    targetDirection.setLatitude(targetLatlng.latitude);
                    targetDirection.setLongitude(targetLatlng.longitude);
                    // 我的方向
                    DirectionInfo myDirection = new DirectionInfo();
                    myDirection.setUserId(myUser.getId());
                    myDirection.setTitle("我的初始位置");
                    myDirection.setLatitude(myUser.getLastLocation().getLatitude());
                    myDirection.setLongitude(myUser.getLastLocation().getLongitude());
                    startDirection(myDirection, targetDirection);
                } else {
                    ToastUtils.showToast("您未参与当前任务");
                }
            }
        });

        boolean isTrack = false;
        TaskUser myUser = taskManager.getTaskData().getMyUser();
        // 是否显示轨迹
        isTrack = aMapManager.isShowTrack(MarkerBean.createByUserBean(taskUser));
        // 是否显示轨迹按钮
        boolean isShowTrackBtn = myUser.getUserRole() != UserInfo.ROLE_RECURER && myUser.getUserRole() != UserInfo.ROLE_ONLOOKER;

        // 当前中心点位置
        LatLng centerLatlng = aMapManager.getCenterLocation();
        // 获取对应当前用户的marker位置
        LatLng userLatlng = aMapManager.getMarkerLocation(taskUser.getId());
        // The dialog gets the marker's position, with the altitude taken from the user's last fix
        // when one exists and 0.0 otherwise.
        LocationBean locationBean = new LocationBean(userLatlng.latitude, userLatlng.longitude, 0.0);
        if (taskUser.getLastLocation() != null) {
            locationBean.setAltitude(taskUser.getLastLocation().getAltitude());
        }
        // 该用户是中心点时不传中心点位置
        if (aMapManager.getCenterMarker(taskUser.getId()) != null) {
            // No center position is passed when this user is the center.
            centerLatlng = null;
        }
        userDialog.setData(taskUser, locationBean, isTrack, isShowTrackBtn, centerLatlng);
        userDialog.show();
    }

    void refreshUserDialog() {
        // Does nothing unless the dialog is showing. It repeats the data step of showUserDialog
        // for the user already in the dialog, so distance and track state follow each new fix.
        if (userDialog != null && userDialog.isShowing()) {
            TaskUser userInfo = (TaskUser) userDialog.getUserInfo();
            TaskUser myUser = taskManager.getTaskData().getMyUser();

            // 是否显示轨迹
            boolean isTrack = aMapManager.isShowTrack(MarkerBean.createByUserBean(userInfo));
            // 是否显示轨迹按钮
            boolean isShowTrackBtn = myUser.getUserRole() != UserInfo.ROLE_RECURER && myUser.getUserRole() != UserInfo.ROLE_ONLOOKER;

            // 当前中心点位置
            LatLng centerLatlng = aMapManager.getCenterLocation();
            // 获取对应当前用户的marker位置
            LatLng userLatlng = aMapManager.getMarkerLocation(userInfo.getId());
            LocationBean locationBean = new LocationBean(userLatlng.latitude, userLatlng.longitude, 0.0);
            if (userInfo.getLastLocation() != null) {
                locationBean.setAltitude(userInfo.getLastLocation().getAltitude());
            }
            // 该用户是中心点时不传中心点位置
            if (aMapManager.getCenterMarker(userInfo.getId()) != null) {
                centerLatlng = null;
            }
            userDialog.setData(userInfo, locationBean, isTrack, isShowTrackBtn, centerLatlng);
        }
    }

    /**
     * 开始定向
     *
     * @param myInfo
     * @param directionInfo
     */
    void startDirection(DirectionInfo myInfo, DirectionInfo directionInfo) {
        // The text changes when a direction is already running. In both cases nothing starts until
        // the user confirms.
        String content = taskManager.isDirectionIng() ? "检查到您已经处于定向中，是否重置定向？" : "是否开启定向功能?";
        CommonDialog.newBuilder(this)
                .title("提示")
                .content(content)
                .cancelAble(false)
                .cancelBtn("取消", null)
                .sureBtn("确定", v -> {
                    taskManager.startDirection(myInfo, directionInfo);
                })
                .create()
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvScoRecordInfo(ScoRecordInfo recordInfo) {
        // Forwards the record info to the chat dialog if one exists.
        if (mChatMessageDialog != null) {
            mChatMessageDialog.onRecvScoRecordInfo(recordInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvUserLocateMsg(UserLocateMsg userLocateMsg) {
        // Refused with a toast when the user has no location, is in another task or is an
        // onlooker.
        TaskUser userInfo = taskManager.getTaskData().getUserInfo(userLocateMsg.getUser().getId());
        if (userInfo == null || userInfo.getLastLocation() == null) {
            ToastUtils.showToast("暂时无实时位置");
            return;
        }
        if (!userInfo.getCurrentTaskId().equals(taskManager.getTaskData().getTaskId())) {
            ToastUtils.showToast("未参与当前任务");
            return;
        }
        if (userInfo.getUserRole() == UserInfo.ROLE_ONLOOKER) {
            ToastUtils.showToast("围观者不能查看用户位置");
            return;
        }
        // 延时将地图中心移到该用户
        Observable.timer(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // The map moves to the user 300 ms later, while the dialog opens at once.
                    AMapUtils.setCenter(mapView.getMap(), new LatLng(userInfo.getLastLocation().getLatitude(), userInfo.getLastLocation().getLongitude()));
                });
        showUserDialog(userInfo, userInfo.getLastLocation().latLng());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false when the exit dialog is shown stops the default back handling, so the
        // screen finishes only through the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回键
            if (showExitDialog()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示退出提示
     */
    private boolean showExitDialog() {
        // Returns false when no track is recording, letting callers close straight away. Otherwise
        // it shows a confirm dialog whose confirm button finishes the screen.
        if (!taskManager.getTaskData().isTrackRecording()) {
            return false;
        }
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("提示");
        dialog.setContent("离开任务将结束轨迹记录，是否继续？");
        dialog.setCancelBtn("取消", null);
        dialog.setSureBtn("确定", v -> finish());
        dialog.show();
        return true;
    }

    /**
     * 初始化定位
     */
    private void initMyLocation() {
        // Only members who are not onlookers get the blue location layer fed by the TaskManager.
        TaskUser taskUser = taskManager.getTaskData().getMyUser();
        if (taskUser == null) {
            return;
        }
        if (taskUser.isTaskMember() && taskUser.getUserRole() != UserInfo.ROLE_ONLOOKER) {
            mapView.getMap().setLocationSource(taskManager);
            mapView.getMap().setMyLocationEnabled(true);
            mapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
            mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            ALocationManager.get().setLocationStyle(mapView.getMap());
            // 马上显示位置
            AMapLocation aMapLocation = ALocationManager.get().getLastKnownLocation();
            if (aMapLocation != null) {
                // Feeds the last known fix into the manager at once, so the own marker does not
                // wait for the next location update.
                taskManager.onRecvGaodeLocation(new LocationMsg(aMapLocation));
            }
        }
    }

    private void showTeamTaskDialog(MarkerBean markerBean, LatLng fromLocation) {
        // Opens the task point dialog. Set-center, navigation and direction all use the tapped
        // point.
        TeamTaskDialog taskDialog = new TeamTaskDialog(this, markerBean.getTaskPointInfo(), fromLocation);
        taskDialog.setOnClickListener(view -> {
            if (view.getId() == R.id.tv_set_center) {
                // 设为中心点
                aMapManager.setCenter(markerBean);
            } else if (view.getId() == R.id.tv_gogo) {
                // 导航此处
                String naviTitle = markerBean.getTaskPointInfo().getTitle();
                AMapUtils.openMap(this, markerBean.getTaskPointInfo().getLatitude(), markerBean.getTaskPointInfo().getLongitude(), naviTitle);
            } else if (view.getId() == R.id.tv_direction) {
                // 定向
                TaskUser myUser = taskManager.getTaskData().getMyUser();
                TaskPointInfo taskPointInfo = markerBean.getTaskPointInfo();
                if (myUser != null && myUser.isJoinTask()) {
                    if (myUser.getLastLocation() == null) {
                        ToastUtils.showToast("您的位置未初始化");
                        return;
                    }
                    // 目标方向
                    DirectionInfo targetDirection = new DirectionInfo();
                    // Unlike the user direction, neither DirectionInfo gets a user id here; only
                    // the title and coordinates are set.
                    targetDirection.setTitle(markerBean.getTaskPointInfo().getTitle());
                    targetDirection.setLatitude(taskPointInfo.getLatitude());
                    targetDirection.setLongitude(taskPointInfo.getLongitude());
                    // 我的方向
                    DirectionInfo myDirection = new DirectionInfo();
                    myDirection.setTitle("我的初始位置");
                    myDirection.setLatitude(myUser.getLastLocation().getLatitude());
                    myDirection.setLongitude(myUser.getLastLocation().getLongitude());
                    startDirection(myDirection, targetDirection);
                } else {
                    ToastUtils.showToast("您未参与当前任务");
                }
            }
        });
        taskDialog.show();
    }
}
