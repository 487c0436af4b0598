/*
 * Runs one live group task on the device. start() aligns the local clock with server time and
 * loads the task detail, points and members into TaskData. It then opens the websocket, starts the
 * timer and fires separate sync requests for rankings, markers, online state, tracks, last
 * locations and sub-tasks. Phone fixes (LocationMsg) and radio fixes (DeviceGpsMsg) become
 * LocationBean values that are filtered, shown through ITaskView, and either sent as socket type 1
 * messages or stored locally. handleRecvMsg applies incoming socket messages by msgType. stop()
 * nulls taskData, so asynchronous callbacks check it before use.
 */
package com.brivaren.spark.manage;

import android.util.Log;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.manage.inf.ILocationFilter;
import com.brivaren.spark.manage.inf.ITaskView;
import com.brivaren.spark.map.ALocationManager;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.Action;
import com.brivaren.spark.pojo.ClockInInfo;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.pojo.DirectionInfo;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskListInfo;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TaskPointRankInfo;
import com.brivaren.spark.pojo.TaskStatusInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.LocationBean;
import com.brivaren.spark.pojo.bean.RecvMsgBean;
import com.brivaren.spark.pojo.bean.SendMsgBean;
import com.brivaren.spark.pojo.bean.VoiceBean;
import com.brivaren.spark.pojo.bean.WsMsgBean;
import com.brivaren.spark.pojo.msg.AppStatusMsg;
import com.brivaren.spark.pojo.msg.DeviceGpsMsg;
import com.brivaren.spark.pojo.msg.LocationMsg;
import com.brivaren.spark.pojo.msg.TaskUserMsg;
import com.brivaren.spark.pojo.result.AdhocResult;
import com.brivaren.spark.pojo.result.OnLineUserResult;
import com.brivaren.spark.protocol.bean.GpsInfo;
import com.brivaren.spark.ui.ext.ChatMsgHelper;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.spark.ui.ext.TaskDbHelper;
import com.brivaren.spark.ui.service.TaskService;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.RxHelper;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the map's location source: the map hands over its listener through activate(),
 * and onRecvGaodeLocation forwards each phone fix the filter accepts to that listener, so the blue
 * dot follows filtered fixes only.
 */
public class TaskManager implements LocationSource {

    private static final String TAG = TaskManager.class.getSimpleName();

    /**
     * initStatus starts at INIT_NONE through the int default. The start() chain sets INIT_SUCCESS
     * or INIT_FAILED, and setTaskView replays view state for either of the two non-zero values.
     */
    public static final int INIT_NONE = 0;
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAILED = 2;

    private AdhocResult mAdhocResult;
    private int initStatus;
    /**
     * The first Opened status after start() is swallowed because start() has just synced
     * everything. Every later Opened, such as after a reconnect or a restart from
     * onRecvAppStatusMsg, runs syncData to catch up on what was missed while disconnected.
     */
    private boolean isFirstNetOpen = true;
    private String taskId;
    /**
     * The timer receives this manager. It is started only after the init chain succeeds and is
     * stopped in stop().
     */
    private TaskTimer taskTimer;
    private TrackManager trackManager;
    /**
     * Set by activate() and cleared by deactivate(). While it is null, phone fixes still update
     * the filter but nothing is pushed to the map.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener;
    /**
     * Turns true on the first phone fix, so exactly one immediate handleMyLocation runs after
     * locating begins. Later reports come from the recording calls, device fixes and SOS changes.
     */
    private boolean isInitLocation = false;

    public AdhocResult getAdhocResult() {
        return mAdhocResult;
    }

    public void setAdhocResult(AdhocResult adhocResult) {
        mAdhocResult = adhocResult;
    }

    protected ITaskView taskView;
    private TaskData taskData;
    /**
     * Shared by the phone and own-radio paths: each fix is passed through filter(), and
     * handleMyLocation later reads getValidLocation() instead of the raw fix.
     */
    private ILocationFilter locationFilter = new LocationFilter();
    /**
     * Holds every request subscription started here. stop() calls clear(), which disposes them but
     * leaves the container usable for further adds.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Null whenever the socket is stopped. isSocketValied and sendSocketMsg check both null and
     * isRunning() before use.
     */
    private SocketModule wsModule;
    /**
     * The radio side beside the websocket: binds a connected radio and keeps its pairing answer.
     */
    private DeviceModule deviceModule;

    /**
     * Only builds the helpers; nothing touches the network, EventBus or location until start()
     * runs.
     */
    public TaskManager(String taskId) {
        this.taskData = new TaskData();
        this.taskId = taskId;
        taskTimer = new TaskTimer(this);
        trackManager = new TrackManager();
        deviceModule = new DeviceModule(this);
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Begins a recording run. Each run gets the next track group id; for example, a stored maximum
     * group of 3 makes this run's points use group 4. The summary is marked status 1, unpaused and
     * saved, and the foreground service is started with this manager.
     */
    public void startRecordTrack() {
        // Guards against a second start while GPS points are already being recorded, which would
        // otherwise bump the group id again.
        if (taskData.isRecordGps()) {
            CommonLog.w(TAG, "轨迹记录已经启动，不要重复调用");
            return;
        }
        taskData.setGroupdId(taskData.getGroupdId() + 1);
        taskData.getMyTrackSummaryInfo().setRecordStatus(1);
        taskData.getMyTrackSummaryInfo().setPause(false);
        TaskDbHelper.updateTrackSummary(taskData.getMyTrackSummaryInfo(), taskId);
        TaskService.startService(taskView.getContext(), taskId, taskData.getMyTaskInfo().getName(), this);

        if (taskView != null) {
            taskView.setTrackSummaryInfo(taskData.getMyTrackSummaryInfo());
        }
        // Schedules one location report 100 ms later on the main thread, after the state above is
        // set, so the new group gets its first point at once.
        Observable.timer(100, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(value -> handleMyLocation());
    }

    /**
     * Pausing needs a started run (isTrackRecording) that is currently recording GPS
     * (isRecordGps). Otherwise it only logs.
     */
    public void pauseRecordTrack() {
        if (!taskData.isTrackRecording()) {
            CommonLog.w(TAG, "轨迹记录未启动");
            return;
        }
        if (!taskData.isRecordGps()) {
            CommonLog.w(TAG, "轨迹记录已经暂停，不要重复调用");
            return;
        }
        // The report is built before the pause flag is set, so this last point is stamped with the
        // recording state still active.
        handleMyLocation();
        taskData.getMyTrackSummaryInfo().setPause(true);
    }

    /**
     * Ends the run. The service is stopped only if it still holds this manager. The summary upload
     * comes first because reportTrackSummanry returns early once isRecordGps() is false. The
     * summary is then marked status 2 and saved.
     */
    public void stopRecordTrack() {
        if (TaskService.taskManager == this) {
            TaskService.stopService(SparkApplication.getCtx());
            TaskService.taskManager = null;
        }
        reportTrackSummanry();
        TrackSummaryInfo info = taskData.getMyTrackSummaryInfo();
        if (info != null) {
            info.setRecordStatus(2);
            TaskDbHelper.updateTrackSummary(info, taskId);

            if (taskView != null) {
                taskView.setTrackSummaryInfo(info);
            }
        }
        UserInfo myInfo = taskData.getMyUser();
        // A member who has not reached the destination still sends one more location, so others
        // see the final position after recording ends.
        if (myInfo != null && !myInfo.isReachTarget()) {
            handleMyLocation();
        }
    }

    /**
     * Marks the summary finished (status 2), saves it and reports one location. Unlike
     * stopRecordTrack, it neither stops the service nor uploads, so callers pair it with
     * reportTrackSummanry and stopRecordTrack.
     */
    public void finishRecord() {
        TrackSummaryInfo info = taskData.getMyTrackSummaryInfo();
        if (info != null) {
            info.setRecordStatus(2);
            TaskDbHelper.updateTrackSummary(info, taskId);

            if (taskView != null) {
                taskView.setTrackSummaryInfo(info);
            }
        }
        handleMyLocation();
    }

    /**
     * Resumes a paused run. Bumping the group id puts the points after the pause in their own
     * segment; for example, group 4 before the pause becomes 5.
     */
    public void continueRecordTrack() {
        if (!taskData.isTrackRecording()) {
            CommonLog.w(TAG, "轨迹记录未启动");
            return;
        }
        if (taskData.isRecordGps()) {
            CommonLog.w(TAG, "轨迹记录已经启动，不要重复调用");
            return;
        }
        taskData.setGroupdId(taskData.getGroupdId() + 1);
        taskData.getMyTrackSummaryInfo().setPause(false);
        handleMyLocation();
    }

    //<editor-fold defaultstate="collapsed" desc="生命周期">

    public void start() {
        // Both registrations are guarded because EventBus throws if the same subscriber is
        // registered twice, which would happen on a repeated start().
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!EventBus.getDefault().isRegistered(deviceModule)) {
            EventBus.getDefault().register(deviceModule);
        }
        deviceModule.start();
        ALocationManager.get().start();
        // The server time is multiplied by 1000, so it arrives in seconds. The fix is server minus
        // local in milliseconds: server 1000 s against a local 999500 ms gives +500 ms, and later
        // code adds this to System.currentTimeMillis() to get server time.
        Disposable disposable = TaskApi.getSystemTime().doOnNext(serverTime -> {
            if (taskData != null) {
                taskData.systemTimeFix = serverTime * 1000 - System.currentTimeMillis();
                // The device-fix time, offline auto-end and end notice read it from here.
                SparkApplication.setSystemTimeFix(taskData.systemTimeFix);
            }
        }).flatMap(aLong -> syncTaskDetailOb())
                .subscribe(s -> {
                    // Success is recorded before the null check, so a manager stopped mid-chain
                    // still reports itself as initialised.
                    initStatus = INIT_SUCCESS;
                    if (taskData == null) {
                        return;
                    }
                    UserInfo myInfo = taskData.getMyUser();
                    if (myInfo != null) {
                        //从本地取当前最大的轨迹分组id
                        taskData.setGroupdId(TaskDbHelper.getMaxGroupId(taskId, myInfo.getId()));
                        //绑定设备
                        if (BluetoothCommHelper.get().isConnected() &&
                                SparkApplication.getUserInfo().getDeviceInfo() != null) {
                            myInfo.setBindDevice(true);
                            myInfo.setDeviceId(SparkApplication.getUserInfo().getDeviceInfo().getNumber());
                            myInfo.setDeviceInfo(SparkApplication.getUserInfo().getDeviceInfo());
                            myInfo.setSos(SparkApplication.getUserInfo().isSos());
                            deleteDeviceUser(myInfo.getDeviceId());
                        } else {
                            myInfo.setBindDevice(false);
                            myInfo.setDeviceId(null);
                            myInfo.setDeviceInfo(null);
                        }
                    }
                    // The socket is opened only after members are loaded, so the first incoming
                    // messages can find their users in taskData.
                    startWsModule();
                    taskTimer.start();
                    if (taskView != null) {
                        taskView.onInit();
                    }
                    if (taskView != null) {
                        taskView.onHandleTaskPoint(Action.SYNC, null);
                    }

                    // If no last location exists yet, the system's last known fix is fed in, so
                    // the own marker and first report need not wait for a fresh fix.
                    initMyLocation();

                    // These requests run independently and complete in any order. Each callback
                    // checks taskData itself, because stop() may run before they finish.
                    syncTrackSummary();
                    syncRankingList();
                    syncMarkList();
                    syncUserOnlineStatus();
                    syncTrackData();
                    syncUserLocation(null);
                    syncSubTaskList();
                    //单独获取一次我的用户信息
                    List<String> userIdList = new ArrayList<>();
                    userIdList.add(taskData.getMyUser().getId());
                    // Requests only the own user from the member list. The subscriber ignores the
                    // result, and errors go to RxHelper.throwable().
                    TaskApi.getTaskUserList(taskId, taskData.taskInfo.getLevel(), userIdList).subscribe(taskUsers -> { }, RxHelper.throwable());
                }, throwable -> {
                    // Any failure in the clock, detail or member steps marks init as failed. The
                    // view is dismissed with the wrapped cause's message when there is one, else
                    // the error's own message.
                    initStatus = INIT_FAILED;
                    if (taskView != null) {
                        taskView.onDismissTask(throwable.getCause() != null ? throwable.getCause().getMessage() : throwable.getMessage());
                    }
                    CrashReport.postCatchedException(throwable);
                });
        compositeDisposable.add(disposable);
    }

    public void stop() {
        // Unregistering first keeps EventBus location and status events from arriving while the
        // state below is torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (EventBus.getDefault().isRegistered(deviceModule)) {
            EventBus.getDefault().unregister(deviceModule);
        }
        deviceModule.stop();
        // Runs while taskData still exists, because stopRecordTrack reads the summary and own user
        // from it.
        stopRecordTrack();
        ALocationManager.get().stop();
        stopWsModule();
        taskTimer.stop();
        // From here on taskData is null. Async callbacks that test it simply return;
        // isDirectionIng also returns false.
        taskData = null;
        compositeDisposable.clear();
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="WebSocket">

    private boolean isSocketValied() {
        // The socket counts as usable only while the module exists and reports itself running.
        return wsModule != null && wsModule.isRunning();
    }

    private boolean isDeviceValied() {
        // Radio connection alone; whether the app user has a device recorded is checked separately
        // where needed.
        return BluetoothCommHelper.get().isConnected();
    }

    /**
     * Only one socket module may exist at a time. A second call logs and returns, so restarting
     * requires stopWsModule first.
     */
    private void startWsModule() {
        CommonLog.i(TAG, "startWsModule()");
        if (wsModule != null) {
            CommonLog.e(TAG, "创建【wsModule】失败，已经有实例在运行");
            return;
        }
        String activityId = this.taskId;
        String userId = SparkApplication.getUserInfo().getId();
        // The websocket URL is built from the task id and the logged-in user id, so both must be
        // non-empty.
        if (StringUtils.isEmpty(activityId) || StringUtils.isEmpty(userId)) {
            CommonLog.w(TAG, "taskId or userId is null");
            return;
        }
        wsModule = new SocketModule(this, SparkApplication.getCtx(), HttpConstants.webSocketUrl(activityId, userId));
        wsModule.setNetStatusListener(status -> {
            if (status == SocketModule.Status.Opened) {
                if (isFirstNetOpen) {
                    isFirstNetOpen = false;
                    return;
                } else {
                    syncData();
                }
            }
        });
        wsModule.start();
    }

    private void stopWsModule() {
        CommonLog.i(TAG, "stopWsModule()");
        if (wsModule != null) {
            // The listener is detached before stopping, so the closing status cannot trigger a
            // syncData.
            wsModule.setNetStatusListener(null);
            wsModule.stop();
            wsModule = null;
        }
    }

    /**
     * Returns false without sending when the socket is down; otherwise returns the module's own
     * send result. Callers use this to mark chat messages as failed.
     */
    private boolean sendSocketMsg(SendMsgBean bean) {
        if (wsModule == null || !wsModule.isRunning()) {
            CommonLog.i(TAG, "sendMsg ### webSocket is close");
            return false;
        }
        return wsModule.sendMessage(bean);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="数据同步">

    private void syncTrackData() {
        // The end of the sync window uses server-corrected time, matching timestamps that carry
        // the systemTimeFix offset.
        long endTime = System.currentTimeMillis() + taskData.getSystemTimeFix();
        Disposable disposable = trackManager.syncDataOb(taskId, endTime, taskData.getBindDeviceList())
                .subscribe(info -> {
                    // When the sync uploaded any locally stored points, the summary saved in the
                    // database is also sent to the server.
                    if (info.getUploadCount() > 0) {
                        reportTrackSumnaryFromDb();
                    }
                    loadTrackFromDb();
                }, throwable -> {
                    RxHelper.throwable();
                    // Tracks already in the database are still shown when the sync fails.
                    loadTrackFromDb();
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Reads every known user's stored track on the io scheduler and delivers each non-empty list
     * on the main thread to taskView.onRecvTrackData. Users without points produce no emission.
     */
    private void loadTrackFromDb() {
        if (taskView == null || taskData == null) {
            return;
        }
        // Local holder pairing a user with that user's stored points, so one emission carries both
        // to the main thread.
        class UserTrack {
            UserInfo user;
            List<LocationBean> list;

            public UserTrack(UserInfo user, List<LocationBean> list) {
                this.user = user;
                this.list = list;
            }
        }
        Disposable disposable = Flowable.create((FlowableEmitter<UserTrack> emitter)
                        -> {
                    for (UserInfo userInfo : taskData.userMap.values()) {
                        List<LocationBean> list = TaskDbHelper.getUserTrackList(taskId, userInfo.getId(), false);
                        if (list.size() > 0) {
                            emitter.onNext(new UserTrack(userInfo, list));
                        }
                        CommonLog.i(TAG, String.format("加载【%s】轨迹:%s", userInfo.getName(), list.size()));
                    }
                }, BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(track -> {
                            // taskView is checked again on delivery, because the view may be
                            // detached between the database read and the main-thread callback.
                            if (taskView != null
                                    && track != null
                                    && track.user != null
                                    && track.list != null
                                    && track.list.size() > 0) {
                                List<LocationBean> data = new ArrayList<>();
                                Log.i(TAG, "数据量：" + data.size());
                                taskView.onRecvTrackData(track.user, track.list);
                            }
                        }, throwable -> throwable.printStackTrace()
                );
        compositeDisposable.add(disposable);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="事件处理">

    protected void handleRecvMsg(RecvMsgBean recvMsgBean) {
        // Only platform 0 messages are handled; all others are ignored. Within it, msgType picks
        // the action, and types not listed fall through without effect.
        if (recvMsgBean.getPlatform() == 0) {
            if (recvMsgBean.getMsgType() == 1) {
                //位置消息
                TaskUser taskUser = taskData.getUserInfo(recvMsgBean.getLocation().getUserId());
                // Type 1 is a member location. The sender is looked up by the location's userId,
                // and unknown users are dropped.
                if (taskUser == null) {
                    return;
                }
                // A message carrying device info binds the user to that device and removes any
                // placeholder device user with the same id. A message without it clears the
                // binding.
                if (taskUser != null && recvMsgBean.getDeviceInfo() != null) {
                    taskUser.setBindDevice(true);
                    taskUser.setDeviceId(recvMsgBean.getDeviceInfo().getDeviceId());
                    taskUser.setDeviceInfo(recvMsgBean.getDeviceInfo());

                    deleteDeviceUser(taskUser.getDeviceId());
                } else if (taskUser != null) {
                    taskUser.setBindDevice(false);
                    taskUser.setDeviceInfo(null);
                    taskUser.setDeviceId(null);
                }
                taskUser.setCurrentTaskId(recvMsgBean.getTeamdId());
                taskUser.setGroupId(recvMsgBean.getLocation().getGroupId());
                // Passes true for isBlueToothLocation, so handleLocation copies device, record and
                // SOS fields and skips its 30 s throttle.
                handleLocation(recvMsgBean.getLocation(), recvMsgBean.getDeviceInfo(), true);
            } else if (recvMsgBean.getMsgType() == 0) {
                //语音消息
                TaskUser userInfo = taskData.getUserInfo(recvMsgBean.getUserId());
                // Types 0, 22 and 4 are voice, image and text chat. Each requires a known sender
                // and is turned into a chat entry by ChatMsgHelper.
                if (userInfo == null) {
                    CommonLog.w(TAG, "用户信息为空：" + recvMsgBean.getUserId());
                    return;
                }
                if (taskView != null) {
                    taskView.onRecvChatMessage(ChatMsgHelper.voiceMsg(recvMsgBean, userInfo));
                }
            } else if (recvMsgBean.getMsgType() == 22) {
                //图片消息
                TaskUser userInfo = taskData.getUserInfo(recvMsgBean.getUserId());
                if (userInfo == null) {
                    CommonLog.w(TAG, "用户信息为空：" + recvMsgBean.getUserId());
                    return;
                }
                if (taskView != null) {
                    taskView.onRecvChatMessage(ChatMsgHelper.imageMsg(userInfo, recvMsgBean));
                }
            } else if (recvMsgBean.getMsgType() == 4) {
                //文字消息
                TaskUser userInfo = taskData.getUserInfo(recvMsgBean.getUserId());
                if (userInfo == null) {
                    CommonLog.w(TAG, "用户信息为空：" + recvMsgBean.getUserId());
                    return;
                }
                if (taskView != null) {
                    taskView.onRecvChatMessage(ChatMsgHelper.textMsg(userInfo, recvMsgBean));
                }
            } else if (recvMsgBean.getMsgType() == 2) {
                //成员状态
                if (recvMsgBean.getUserStatus() == C.USER_STATUS_JOIN) {
                    //成员入队
                    CommonLog.i(TAG, String.format("伙伴[%s]入队", recvMsgBean.getUserId()));
                    // Join: the single user is fetched from the server. An empty result becomes a
                    // blank TaskUser whose null id ends processing.
                    Disposable disposable = TaskApi.getTaskUserList(taskId, taskData.taskInfo.getLevel(), Arrays.asList(recvMsgBean.getUserId()))
                            .map(taskUsers -> taskUsers.isEmpty() ? new TaskUser() : taskUsers.get(0))
                            .subscribe(taskUser -> {
                                if (taskUser.getId() == null) {
                                    return;
                                }
                                // The user is stored even when the join belongs to another task;
                                // only the chat notice and list addition are limited to the
                                // current task.
                                taskData.setUser(taskUser);
                                String showText = String.format("%s 加入任务", taskUser.getSelfName());
                                //非当前任务的入队不提示
                                if (taskView != null && recvMsgBean.getTeamdId().equals(taskId)) {
                                    taskView.onRecvChatMessage(ChatMsgHelper.systemMsg(taskUser, showText));
                                    taskView.onHandleUser(Action.ADD, taskUser);
                                }
                            }, RxHelper.throwable());
                    compositeDisposable.add(disposable);
                } else if (recvMsgBean.getUserStatus() == C.USER_STATUS_EXIT) {
                    // Exit is only handled for the current task. The view is updated first, then
                    // syncUserInfo with isAdd true, which is the branch that removes users.
                    if (taskId.equals(recvMsgBean.getTeamdId())) {
                        //成员退队
                        CommonLog.i(TAG, String.format("伙伴[%s]退队", recvMsgBean.getUserId()));
                        UserInfo taskUser = taskData.getUserInfo(recvMsgBean.getUserId());
                        if (taskUser != null && taskView != null) {
                            taskView.onHandleUser(Action.DEL, taskUser);
                            String showText = String.format("%s 退出任务", taskUser.getSelfName());
                            taskView.onRecvChatMessage(ChatMsgHelper.systemMsg(taskUser, showText));
                        }
                        if (taskUser != null) {
                            List<String> infoList = new ArrayList<>();
                            infoList.add(taskUser.getId());
                            syncUserInfo(true, infoList, taskId);
                        }
                    }
                } else if (recvMsgBean.getUserStatus() == C.USER_STATUS_ONLINE || recvMsgBean.getUserStatus() == C.USER_STATUS_OFFLINE) {
                    // Online and offline only change the flag, record which task the user is now
                    // in, and refresh the user in the view.
                    CommonLog.i(TAG, String.format(recvMsgBean.getUserStatus() == C.USER_STATUS_ONLINE ? "伙伴[%s]上线" : "伙伴[%s]离线", recvMsgBean.getUserId()));
                    TaskUser taskUser = taskData.getUserInfo(recvMsgBean.getUserId());
                    if (taskUser == null) {
                        return;
                    }
                    taskUser.setOnline(recvMsgBean.getUserStatus() == C.USER_STATUS_ONLINE);
                    taskUser.setBelongToCurrentTask(recvMsgBean.getTeamdId().equals(taskId));
                    taskUser.setCurrentTaskId(recvMsgBean.getTeamdId());
                    if (taskView != null) {
                        taskView.onHandleUser(Action.UDP, taskUser);
                    }
                }
            } else if (recvMsgBean.getMsgType() == 3) {
                // Type 3 is a task state message; the detail is refetched and compared in
                // updateTaskInfo.
                CommonLog.i(TAG, "收到活动状态消息");
                updateTaskInfo(recvMsgBean);
            } else if (recvMsgBean.getMsgType() == 5) {
                //抵达任务点
                UserInfo taskUser = taskData.getUserInfo(recvMsgBean.getUserId());
                // Type 5 records that a user reached a task point. Both the user and the point
                // must be known, and the point's sign-in count goes up by one.
                TaskPointInfo taskPointInfo = taskData.getTaskPoint(recvMsgBean.getTaskPointId());
                if (taskPointInfo == null || taskUser == null) {
                    CommonLog.w(TAG, "抵达任务点失败，用户或任务点信息为空");
                    return;
                }
                CommonLog.w(TAG, String.format("用户[%s]抵达[%s]", UserInfo.getShowName(taskUser), taskPointInfo.getTitle()));
                taskPointInfo.setSignInCount(taskPointInfo.getSignInCount() + 1);
                //到达终点
                if (taskPointInfo.getType() == 0) {
                    // Type 0 is the destination, since getTaskPointListFromTaskDetail maps level 0
                    // points to it. The arrival time from the message goes into the ranking, and
                    // the user is marked as having reached the target.
                    taskData.addReachTargetUser(taskUser, taskPointInfo, recvMsgBean.getCreateTime());
                    taskUser.setReachTarget(true);
                }
                if (taskView != null) {
                    taskView.onReachTask(taskUser, taskPointInfo);
                    taskView.onRecvChatMessage(ChatMsgHelper.reachTaskMsg(taskUser, taskPointInfo));
                }
            } else if (recvMsgBean.getMsgType() == 8) {
                CommonLog.i(TAG, "任务数据更新");
                // Type 8 refreshes the current task's detail when it names this task; an update
                // for any other task only refreshes the sub-task list.
                if (recvMsgBean.getTeamdId().equals(taskId)) {
                    updateTaskInfo(recvMsgBean);
                } else {
                    syncSubTaskList();
                }
            } else if (recvMsgBean.getMsgType() == 9) {
                //不处理该消息
            } else if (recvMsgBean.getMsgType() == 10) {
                CommonLog.i(TAG, "更新公告");
                UserInfo taskUser = taskData.getUserInfo(recvMsgBean.getUserId());
                // Type 10 is a notice change. Changes sent by the own user or an unknown user are
                // ignored; others replace the task notice and appear in chat.
                if (taskUser == null || taskUser.isSelf()) {
                    return;
                }
                String notice = recvMsgBean.getTextMessage();
                taskData.getMyTaskInfo().setNotice(notice);
                if (taskView != null) {
                    taskView.onRecvChatMessage(ChatMsgHelper.noticeMsg(taskUser, notice));
                }
            } else if (recvMsgBean.getMsgType() == 11) {
                //轨迹统计
                String userId = recvMsgBean.getTrackSummaryInfo().getUserId();
                // Type 11 is another member's track summary. Its figures are copied into the
                // existing summary and saved. The own summary is never overwritten from the
                // socket, and users without a summary are skipped.
                TaskUser taskUser = taskData.getUserInfo(userId);
                TrackSummaryInfo trackSummaryInfo = taskUser == null ? null : taskUser.getTrackSummary();
                if (taskUser == null || taskUser.isSelf() || taskUser.getTrackSummary() == null) {
                    return;
                }
                if (trackSummaryInfo != null) {
                    TrackSummaryInfo summaryInfo = recvMsgBean.getTrackSummaryInfo();
                    trackSummaryInfo.setDistance(summaryInfo.getDistance());
                    trackSummaryInfo.setMaxSpeed(summaryInfo.getMaxSpeed());
                    trackSummaryInfo.setSumAltitude(summaryInfo.getSumAltitude());
                    trackSummaryInfo.setTime(summaryInfo.getTime());
                    trackSummaryInfo.setLastUpdateTime(summaryInfo.getLastUpdateTime());
                    TaskDbHelper.updateTrackSummary(trackSummaryInfo, taskId);
                }
            } else if (recvMsgBean.getMsgType() == 12) {
                //标记点
                taskData.markerList.add(recvMsgBean.getMarkerInfo());
                // Type 12 appends one marker to the shared list before the view is told about it.
                if (taskView != null) {
                    taskView.onRecvMarkerPoint(recvMsgBean.getMarkerInfo());
                }
            } else if (recvMsgBean.getMsgType() == 14) {
                //任务状态
                if (recvMsgBean.getTeamdId().equals(taskId)) {
                    // Type 14 applies status flags for the current task; a status for any other
                    // task only refreshes sub-tasks.
                    handleTaskStatus(recvMsgBean.getTaskStatusInfo());
                } else {
                    syncSubTaskList();
                }
            } else if (recvMsgBean.getMsgType() == 13) {
                // Type 13 uses actionType 1 as the removal case, which is the isAdd true branch of
                // syncUserInfo. Any other actionType refetches the listed users.
                syncUserInfo(recvMsgBean.getActionType() == 1 ? true : false, recvMsgBean.getUserIdList(), recvMsgBean.getTeamdId());
            } else if (recvMsgBean.getMsgType() == -1) {
                CommonLog.e(TAG, "存在未处理的消息类型");
            } else if (recvMsgBean.getMsgType() == 15) {
                // Types 15 and 16 refetch the listed users from the server and merge them.
                syncUserInfo(false, recvMsgBean.getUserIdList(), recvMsgBean.getTeamdId());
            } else if (recvMsgBean.getMsgType() == 17) {
                // Type 17 resyncs tracks when another known member asks; a request from the own
                // user is ignored.
                UserInfo userInfo = taskData.getUserInfo(recvMsgBean.getUserId());
                if (userInfo == null || userInfo.isSelf()) {
                    return;
                }
                CommonLog.i(TAG, "轨迹同步 。。。");
                syncTrackData();
            } else if (recvMsgBean.getMsgType() == 18) {
                CommonLog.i(TAG, "socket连接被服务器关闭");
            } else if (recvMsgBean.getMsgType() == 16) {
                syncUserInfo(false, recvMsgBean.getUserIdList(), recvMsgBean.getTeamdId());
            } else if(recvMsgBean.getMsgType() == 19){
                if(taskView != null){
                    taskView.onHandleAdhocSyncInfo(recvMsgBean.getAdhocSyncInfo());
                }
            }else if(recvMsgBean.getMsgType() == 20){
                if(taskView != null){
                    taskView.onHandleAdhocCreateInfo(recvMsgBean.getAdhocCreateInfo());
                }
            }else if(recvMsgBean.getMsgType() == 21){
                //预警状态
                UserInfo userInfo = taskData.getUserInfo(recvMsgBean.getUserId());
                // Type 21 is an early-warning change. An unknown user or an unchanged status stops
                // here, so repeated messages do not add duplicate chat notices.
                if(userInfo == null || userInfo.getEarlyWarningStatus() == recvMsgBean.getEarlyWarningStatus()){
                    return;
                }
                userInfo.setEarlyWarningStatus(recvMsgBean.getEarlyWarningStatus());
                if(taskView != null){
                    taskView.onHandleUser(Action.UDP, userInfo);
                    String msg = null;
                    // Only the trigger and end states produce a chat line; other status values
                    // just refresh the user.
                    if(userInfo.getEarlyWarningStatus() == UserInfo.WARNING_TRIGGER){
                        msg = String.format("%s 长时间未上报位置，触发了预警报警", userInfo.getSelfName());
                    }else if(userInfo.getEarlyWarningStatus() == UserInfo.WARNING_END){
                        msg = String.format("%s 结束了预警报警", userInfo.getSelfName());
                    }
                    if(msg != null){
                        taskView.onRecvChatMessage(ChatMsgHelper.earlyWarningMsg(userInfo, msg));
                    }
                }
            }else if(recvMsgBean.getMsgType() == 23) {
                // Type 23 only refreshes the sub-task list.
                syncSubTaskList();
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="高德定位">

    @Subscribe
    public void onRecvGaodeLocation(LocationMsg locationMsg) {
        // Phone fix handler. EventBus's default posting mode runs it on the thread that posted the
        // LocationMsg. Fixes are dropped when the radio is connected but the socket is not,
        // because radio fixes then carry the own location.
        TaskUser myUser = taskData.getMyUser();
        if (locationMsg.getLocation() == null) {
            return;
        }
        //设备有效时，使用设备的数据
        if (isDeviceValied() && !isSocketValied()) {
            return;
        }
        // Only joined members or users with the recurer role, who are also task members, produce
        // locations; onlookers do not.
        if (myUser == null || (!myUser.isJoinTask() && !myUser.isRecurer())) {
            return;
        }
        if (!myUser.isTaskMember()) {
            return;
        }
        LocationBean locationBean = new LocationBean();
        locationBean.setUserId(myUser.getId());
        locationBean.setLatitude(locationMsg.getLocation().getLatitude());
        locationBean.setLongitude(locationMsg.getLocation().getLongitude());
        locationBean.setAltitude((float) locationMsg.getLocation().getAltitude());
        locationBean.setSpeed(locationMsg.getLocation().getSpeed());
        locationBean.setAccuracy(locationMsg.getLocation().getAccuracy());
        // Phone fixes use the raw local clock, whereas device fixes use server-corrected upload
        // time.
        locationBean.setTime(System.currentTimeMillis());
        locationBean.setUpLoadTime(System.currentTimeMillis());
        locationBean.setSos(myUser.isSos());
        locationBean.setLocationType(0);
        locationBean.setRecord(false);
        locationBean.setActivityId(taskId);
        // The raw platform Location goes to the map only when the filter accepts the fix, so
        // rejected jumps never move the own marker.
        if (locationFilter.filter(locationBean) != null) {
            if (onLocationChangedListener != null) {
                onLocationChangedListener.onLocationChanged(locationMsg.getLocation());
            }
        }
        //第一次打开定位，发送给服务器
        if (!isInitLocation) {
            isInitLocation = true;
            handleMyLocation();
        }
    }

    /**
     * Radio fix handler, delivered on the main thread. Each GpsInfo in the batch is handled on its
     * own, and a bad entry is skipped without stopping the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvDeviceLocationMsg(DeviceGpsMsg deviceGpsMsg) {
        //接收设备传输过来的数据
        for (GpsInfo gpsInfo : deviceGpsMsg.getGpsInfoList()) {
            CommonLog.i(TAG, "设备gps ### " + gpsInfo);
            // Entries with non-positive latitude or longitude, or a negative device id, are
            // treated as invalid.
            if (gpsInfo.getLatitude() <= 0 || gpsInfo.getLongitude() <= 0 || gpsInfo.getDeviceId() < 0) {
                CommonLog.w(TAG, String.format("设备【%d】gps数据异常", gpsInfo.getDeviceId()));
                continue;
            }
            String deviceId = "" + gpsInfo.getDeviceId();
            TaskUser taskUser = taskData.getUserByDeviceId(deviceId);
            // A device without a matching member becomes a placeholder user with a random id,
            // member role, device id and the current task. deleteDeviceUser later removes it once
            // a real user is bound to that device id.
            if (taskUser == null) {
                CommonLog.w(TAG, String.format("设备【%s】匹配用户信息失败", gpsInfo.getDeviceId() + ""));
                taskUser = new TaskUser();
                taskUser.setName("设备用户" + gpsInfo.getDeviceId());
                taskUser.setUserRole(UserInfo.ROLE_MEMBER);
                taskUser.setDeviceId(deviceId);
                taskUser.setId(UUID.randomUUID().toString());
                taskUser.setCurrentTaskId(taskId);
                taskUser.setBelongToCurrentTask(true);
                taskData.setUser(taskUser);
            }
            // The SOS flag is applied before the location, so a device SOS shows even if the
            // location is later throttled.
            handleDeviceSos(taskUser, gpsInfo.isSos());
            //坐标系转换
            LatLng mapLocation = AMapUtils.convert(new LatLng(gpsInfo.getLatitude(), gpsInfo.getLongitude()), CoordinateConverter.CoordType.GPS);

            LocationBean locationBean = new LocationBean();
            locationBean.setRecord(taskUser.isRecord());
            locationBean.setSos(gpsInfo.isSos());
            locationBean.setLatitude(mapLocation.latitude);
            locationBean.setLongitude(mapLocation.longitude);
            locationBean.setAccuracy(gpsInfo.getAccuracy());
            locationBean.setAltitude(gpsInfo.getAltitude());
            locationBean.setLocationType(1);
            locationBean.setTime(gpsInfo.getTime());
            // The upload time is in server time (local clock plus the offset fixed at start).
            locationBean.setUpLoadTime(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());
            locationBean.setUserId(taskUser.getId());
            locationBean.setSpeed(gpsInfo.getSpeed());
            locationBean.setRecord(taskUser.isRecord());
            locationBean.setGroupId(taskUser.getGroupId());
            locationBean.setActivityId(taskId);
            //自己的设备定位在socket无效时先过滤再按我的定位处理
            if (taskUser.isSelf()) {
                if (!isSocketValied()) {
                    locationFilter.filter(locationBean);
                    handleMyLocation();
                }
            } else {
                // Other members' radio fixes go through handleLocation with false, so they are
                // throttled to one per 30 s.
                handleLocation(locationBean, taskUser.getDeviceInfo(), false);
            }
        }
    }

    /**
     * Applies a member's location. For socket locations (isBlueToothLocation true), device
     * binding, record and SOS flags come from the message. An SOS change is announced before the
     * throttle, so it is never delayed.
     */
    protected void handleLocation(LocationBean locationBean, DeviceInfo deviceInfo, boolean isBlueToothLocation) {
        TaskUser userInfo = taskData.getUserInfo(locationBean.getUserId());
        if (userInfo == null) {
            CommonLog.w(TAG, "用户信息为空：" + locationBean.getUserId());
        }
        boolean oldSos = userInfo.isSos();
        if (isBlueToothLocation) {
            userInfo.setDeviceInfo(deviceInfo);
            userInfo.setBindDevice(deviceInfo != null);
            userInfo.setDeviceId(deviceInfo == null ? null : deviceInfo.getDeviceId());
            userInfo.setRecord(locationBean.isRecord());
            userInfo.setSos(locationBean.isSos());
        }
        if (locationBean.isSos() != oldSos) {
            if (taskView != null) {
                taskView.onRecvChatMessage(ChatMsgHelper.sosMsg(userInfo));
                taskView.onHandleUser(Action.UDP, userInfo);
            }
        }
        //30s的时间间隔更新用户信息
        if (!isBlueToothLocation) {
            // Non-socket fixes within 30 s of the last accepted one are dropped. With the last fix
            // at t, a fix at t+20 s is dropped and one at t+31 s is kept.
            if (System.currentTimeMillis() - userInfo.getRecvLocationTime() <= 30 * 1000) {
                return;
            }
        }
        userInfo.setRecvLocationTime(System.currentTimeMillis());
        userInfo.setLastLocation(locationBean);
        TrackSummaryInfo trackSummaryInfo = userInfo.getTrackSummary();
        if (trackSummaryInfo != null) {
            trackSummaryInfo.setSpeed((float) locationBean.getSpeed());
            // Data source is 1 for phone fixes (type 0) and 2 for any other location type.
            trackSummaryInfo.setDataSource(locationBean.getLocationType() != 0 ? 2 : 1);
        }
        // Only points flagged as recorded are saved to the task's track database; the others only
        // move the marker.
        if (locationBean.isRecord()) {
            TaskDbHelper.saveLocationToDb(taskId, locationBean);
        }
        if (taskView != null) {
            taskView.onRecvLocation(userInfo, locationBean);
        }
    }

    /**
     * Copies the server's completed, finished and dissolved flags with their times into the task
     * info, then reacts: dissolved ends the whole manager, while finished ends only an active
     * recording.
     */
    private void handleTaskStatus(TaskStatusInfo statusInfo) {
        CommonLog.i(TAG, String.format("任务状态变更:isEndTimeReach=%b,isCompleted=%b,isFinished=%b,isDissolution=%b",
                statusInfo.isEndTimeReached(), statusInfo.isCompleted(), statusInfo.isFinished(), statusInfo.isDissolutioned()));

        MyTaskInfo myTaskInfo = taskData.getMyTaskInfo();
        myTaskInfo.setCompleted(statusInfo.isCompleted());
        myTaskInfo.setCompletedTime(statusInfo.getCompletedTime());
        myTaskInfo.setFinished(statusInfo.isFinished());
        myTaskInfo.setFinishedTime(statusInfo.getFinishedTime());
        myTaskInfo.setDissolutioned(statusInfo.isDissolutioned());
        myTaskInfo.setDissolutionedTime(statusInfo.getDissolutionedTime());

        boolean dismiss = myTaskInfo.isDissolutioned();
        boolean finished = myTaskInfo.isFinished();
        boolean endTimeReach = statusInfo.isEndTimeReached();
        //finish触发的只针对记录状态的
        boolean trackStart = taskData.isTrackRecording();
        //未到达目的地时才提示结束时间
        boolean userReach = (taskData.getMyTaskInfo() != null && taskData.getMyUser() != null)
                ? taskData.getMyUser().isReachTarget() : false;

        // The end-time tip is skipped for users who already reached the destination.
        if (endTimeReach && !userReach && taskView != null) {
            taskView.onTip(true,"已到结束时间");
        }
        if (dismiss) {
            if (taskView != null) {
                taskView.onDismissTask("任务已经解散");
            }
            // After stop() taskData is null, so nothing below may run in this branch.
            stop();
        } else if (finished && trackStart) {
            // The upload runs before finishRecord sets status 2, then stopRecordTrack stops the
            // service.
            reportTrackSummanry();
            finishRecord();
            stopRecordTrack();
        }
    }

    /**
     * Builds and dispatches the own location. The device binding is refreshed each call from the
     * radio connection and the app user's device. The filter's valid location is preferred,
     * otherwise the last known one is reused.
     */
    public void handleMyLocation() {
        //处理我的定位请求
        TaskUser myUser = taskData.getMyUser();
        if (myUser == null) {
            CommonLog.e(TAG, "我的用户数据为空");
            return;
        }
        //如果蓝牙连接，并且设备存在，用设备代替手机参与任务
        if (BluetoothCommHelper.get().isConnected() && SparkApplication.getUserInfo().getDeviceInfo() != null) {
            myUser.setBindDevice(true);
            myUser.setDeviceId(SparkApplication.getUserInfo().getDeviceInfo().getNumber());
            myUser.setDeviceInfo(SparkApplication.getUserInfo().getDeviceInfo());
            deleteDeviceUser(myUser.getDeviceId());
        } else {
            myUser.setBindDevice(false);
            myUser.setDeviceId(null);
            myUser.setDeviceInfo(null);
        }
        LocationBean locationBean = locationFilter.getValidLocation();
        if (locationBean == null) {
            locationBean = myUser.getLastLocation();
        } else {
            // A fresh filtered fix is stored as the last location before the role checks, so even
            // onlookers keep an up-to-date own position.
            myUser.setLastLocation(locationBean);
            myUser.setRecvLocationTime(System.currentTimeMillis());
        }
        if (!myUser.isJoinTask() && !myUser.isRecurer()) {
            return;
        }
        if (!myUser.isTaskMember()) {
            return;
        }
        if (locationBean == null) {
            CommonLog.i(TAG, "过滤无效位置，不上报位置");
            return;
        }
        // Reporting needs a track summary; updateLocation folds the point into it before the point
        // is stamped.
        if (myUser.getTrackSummary() == null) {
            CommonLog.i(TAG, String.format("用户[%s]轨迹统计为空", myUser.getName()));
            return;
        }
        myUser.getTrackSummary().updateLocation(locationBean);
        // Record flag, group id, SOS and task id come from current state, not from the fix, so a
        // point always carries the current segment.
        locationBean.setRecord(taskData.isRecordGps());
        locationBean.setGroupId(taskData.getGroupdId());
        locationBean.setSos(myUser.isSos());
        locationBean.setActivityId(taskId);
        if (taskView != null) {
            taskView.onRecvLocation(myUser, locationBean);
        }
        // Task point arrival is checked only for recorded points.
        if (locationBean.isRecord()) {
            reachTaskPoint(locationBean.latLng());
        }
        // With a running socket the point goes out as a type 1 message including the device
        // binding and the task's activity ids.
        if (wsModule != null && wsModule.isRunning() && locationBean != null) {
            SendMsgBean sendMsgBean = new SendMsgBean();
            //位置数据
            sendMsgBean.setMsgType(1);
            sendMsgBean.setUserId(locationBean.getUserId());
            sendMsgBean.setActivityId(taskId);
            sendMsgBean.setDeviceId(myUser.getDeviceId());
            sendMsgBean.setLocation(locationBean);
            sendMsgBean.setBindDevice(myUser.isBindDevice());
            sendMsgBean.setDeviceInfo(myUser.getDeviceInfo());
            sendMsgBean.setActivityIds(taskData.getMyTaskInfo().getActivityIds());
            sendSocketMsg(sendMsgBean);
            if (locationBean.isRecord()) {
                // upLoadTime is reused as an upload flag for stored points: 1 after the socket
                // send here, 0 in the offline branch below.
                locationBean.setUpLoadTime(1);
                TaskDbHelper.saveLocationToDb(taskId, locationBean);
            }
        } else if ((wsModule == null || !wsModule.isRunning()) && locationBean != null) {
            //socket不可用时先保存到本地，标记为未上传
            if (locationBean.isRecord()) {
                locationBean.setUpLoadTime(0);
                TaskDbHelper.saveLocationToDb(taskId, locationBean);
            }
        }
    }

    /**
     * Applies a device's SOS flag only when it differs. The own user's change updates both the
     * task user and the app user, then reports a location so the server sees it.
     */
    void handleDeviceSos(UserInfo taskUser, boolean sos) {
        if (taskUser != null && taskUser.isSos() != sos) {
            if (taskUser.isSelf()) {
                taskUser.setSos(sos);
                if (SparkApplication.getUserInfo() != null) {
                    SparkApplication.getUserInfo().setSos(sos);
                }
                if (taskView != null) {
                    taskView.onHandleUser(Action.UDP, taskUser);
                }
                handleMyLocation();
            } else if (isSocketValied() && taskUser.isOnline()) {
                //手机在线期间不使用设备sos
            } else {
                taskUser.setSos(sos);
                if (taskView != null) {
                    taskView.onHandleUser(Action.UDP, taskUser);
                }
            }
        }
    }

    /**
     * Saves the own summary locally, then sends it with saveTrack. Nothing is sent unless GPS
     * recording is active.
     */
    public void reportTrackSummanry() {
        if (!taskData.isRecordGps()) {
            return;
        }
        CommonLog.i(TAG, "reportTrackSummanry()");
        TaskUser taskUser = taskData.getMyUser();
        if (taskUser == null || taskUser.getTrackSummary() == null) {
            CommonLog.i(TAG, "userInfo is null ");
            return;
        }
        TrackSummaryInfo summaryInfo = taskUser.getTrackSummary();
        TaskDbHelper.updateTrackSummary(summaryInfo, taskId);
        TaskApi.saveTrack(taskId, taskUser.getId(), taskData.getMyTaskInfo().getName(), summaryInfo.getDataSource() + "", summaryInfo.getMaxSpeed(), (float) summaryInfo.getDistance(),
                summaryInfo.getSumAltitude(), summaryInfo.getTime(), summaryInfo.getSpeed());
    }

    /**
     * 从数据库上传数据
     */
    private void reportTrackSumnaryFromDb() {
        // Sends the summary stored in the database rather than the in-memory one, so points
        // uploaded by the track sync are counted.
        TaskUser taskUser = taskData.getMyUser();
        if (taskUser == null || taskUser.getTrackSummary() == null) {
            CommonLog.i(TAG, "userInfo is null ");
            return;
        }
        TrackSummaryInfo summaryInfo = TaskDbHelper.getUserTrackSummary(taskId, taskUser.getId());
        TaskApi.saveTrack(taskId, taskUser.getId(), taskData.getMyTaskInfo().getName(), summaryInfo.getDataSource() + "", summaryInfo.getMaxSpeed(), (float) summaryInfo.getDistance(),
                summaryInfo.getSumAltitude(), summaryInfo.getTime(), summaryInfo.getSpeed());
    }

    /**
     * 设备是否在线
     */
    private boolean isMyDeviceValid() {
        return BluetoothCommHelper.get().isConnected();
    }

    //</editor-fold>

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="定时器事件回调">

    protected void doBeat() {
        // Timer callback: device online states are refreshed (at most every 10 s), then recording
        // housekeeping runs.
        syncDeviceOnLine();
        excuteRecord();
    }

    private void excuteRecord() {
        // Nothing runs for users who have not joined the task.
        if (!taskData.getMyUser().isJoinTask()) {
            return;
        }
        if (!isSocketValied()) {
            // When the socket is down and the task ends automatically, recording is closed locally
            // once server-corrected time reaches the end time, because no status message can
            // arrive.
            if (taskData.getMyTaskInfo().isAutomaticEnd()) {
                if (System.currentTimeMillis() + SparkApplication.getSystemTimeFix() >= taskData.getMyTaskInfo().getEndTimeValue()) {
                    CommonLog.i(TAG, "离线关闭轨迹记录");
                    reportTrackSummanry();
                    finishRecord();
                    stopRecordTrack();
                }
            }
        }
        // The ten-minute warning is shown at most once; isNeedNotifyTaskEnd sets its own flag.
        if (taskData.getMyUser() != null && isNeedNotifyTaskEnd()) {
            if (taskView != null) {
                taskView.onRecvTaskEndMsg("请注意，距离任务完成还有10分钟");
            }
        }

        if (!taskData.isRecordGps()) {
            return;
        }
        // A recording with the location service not started is reported to Bugly as a caught
        // exception, but counting continues.
        if (!ALocationManager.get().isStartLocation()) {
            String error = "无效的定位服务状态：" + ALocationManager.get().locationStatusString();
            Log.e(TAG, error);
            CrashReport.postCatchedException(new IllegalStateException(error));
        }
        TrackSummaryInfo trackSummaryInfo = taskData.getMyTrackSummaryInfo();
        // Summary time grows by one per call while recording, so it counts timer beats.
        trackSummaryInfo.setTime(trackSummaryInfo.getTime() + 1);
        if (taskView != null) {
            taskView.setTrackSummaryInfo(trackSummaryInfo);
        }
    }

    /**
     * Set from AppStatusMsg; the time marks when the app went to the background.
     */
    boolean isAppBackground = false;
    long appBackgroundTime = 0;
    private void excuteSleep() {
        // A socket kept for at least 60 s while the app is in the background is stopped.
        if (isAppBackground
                && System.currentTimeMillis() - appBackgroundTime >= 60000
                && wsModule != null) {
            stopWsModule();
        }
        if (wsModule == null && System.currentTimeMillis() - lastExcuteSleepTime >= 60000) {
            TaskUser taskUser = getTaskData().getMyUser();
            if (taskUser.isJoinTask() && taskUser.isTaskMember() && taskUser.getLastLocation() != null){
                LocationBean locationBean = taskUser.getLastLocation();
                WsMsgBean.DeviceLocationBean deviceLocationBean = new WsMsgBean.DeviceLocationBean();
                deviceLocationBean.setActivityId(taskId);
                deviceLocationBean.setAccuracy(locationBean.getAccuracy());
            }
        }
    }

    /**
     * Compared with the current time in excuteSleep, 60 s apart.
     */
    long lastExcuteSleepTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvAppStatusMsg(AppStatusMsg statusMsg){
        // Returning to the foreground restarts a stopped socket. Because isFirstNetOpen is already
        // false by then, its Opened status runs syncData.
        this.isAppBackground = !statusMsg.isForground;
        if (isAppBackground){
            this.appBackgroundTime = System.currentTimeMillis();
        }else {
            if (wsModule == null ){
                startWsModule();
            }
        }
    }

    /**
     * Limits syncDeviceOnLine to one pass per 10 s however often the timer beats.
     */
    long lastSyncDeviceOnLineTime = 0;

    /**
     * Only recorded points reach here. The nearest unreached point is checked against
     * validDistance: with validDistance 50 and a distance of 42 m it counts as reached and a
     * clock-in is sent.
     */
    private void reachTaskPoint(LatLng myLocation) {
        if (!taskData.isRecordGps()) {
            return;
        }
        TaskPointInfo taskPointInfo = taskData.getNearlyUnfinishedTaskPoint(myLocation);
        if (taskPointInfo == null) {
            return;
        }
        double distance = AMapUtils.calculateLineDistance(new DPoint(myLocation.latitude, myLocation.longitude),
                new DPoint(taskPointInfo.getLatitude(), taskPointInfo.getLongitude()));
        if (distance <= taskData.validDistance) {
            taskPointInfo.setReach(true);
            TaskApi.clockIn(taskId, taskPointInfo.getId());
            // Reaching the destination ends the run: summary status 2, recording stopped, and with
            // no view attached the whole manager stops.
            if (taskPointInfo.getType() == 0) {
                taskData.getMyUser().setReachTarget(true);
                TrackSummaryInfo info = taskData.getMyTrackSummaryInfo();
                if (info != null) {
                    info.setRecordStatus(2);
                    TaskDbHelper.updateTrackSummary(info, taskId);
                }
                stopRecordTrack();
                if (taskView == null) {
                    stop();
                }
            }
        }
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="事件传递">

    public TaskData getTaskData() {
        // Returns null after stop().
        return taskData;
    }


    /**
     * Reads the whole voice file into memory and sends it base64-encoded as a type 0 message. The
     * caller's message id is passed through, and the result is false when the user is unknown or
     * the socket is down.
     */
    public boolean sendVoiceMsg(String voicePath, int seconds, String sendMsgId) {
        UserInfo userInfo = taskData.getMyUser();
        if (userInfo == null) {
            CommonLog.e(TAG, "获取我的信息为空");
            return false;
        }
        byte[] voiceBytes = FileIOUtils.readFile2BytesByChannel(voicePath);
        String base64Voice = ByteString.of(voiceBytes).base64();
        VoiceBean voice = new VoiceBean();
        voice.setSeconds(seconds);
        voice.setUserId(userInfo.getId());
        voice.setVoice(base64Voice);

        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.setMsgType(0);
        sendMsgBean.setVoice(voice);
        sendMsgBean.setActivityId(taskId);
        sendMsgBean.setUserId(userInfo.getId());
        sendMsgBean.setDeviceId(null);
        sendMsgBean.setMsgId(sendMsgId);
        return sendSocketMsg(sendMsgBean);
    }

    /**
     * Type 22, matching the image case in handleRecvMsg; the image content is passed as given.
     */
    public boolean sendImageMsg(String imageMsg, String sendMsgId) {
        UserInfo userInfo = taskData.getMyUser();
        if (userInfo == null) {
            CommonLog.e(TAG, "获取我的信息为空");
            return false;
        }
        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.setMsgType(22);
        sendMsgBean.setUserId(userInfo.getId());
        sendMsgBean.setActivityId(taskId);
        sendMsgBean.setImageMessage(imageMsg);
        sendMsgBean.setMsgId(sendMsgId);
        return sendSocketMsg(sendMsgBean);
    }

    /**
     * Type 4, matching the text case in handleRecvMsg.
     */
    public boolean sendTextMsg(String content, String sendMsgId) {
        UserInfo userInfo = taskData.getMyUser();
        if (userInfo == null) {
            CommonLog.e(TAG, "获取我的信息为空");
            return false;
        }
        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.setMsgType(4);
        sendMsgBean.setActivityId(taskId);
        sendMsgBean.setUserId(userInfo.getId());
        sendMsgBean.setTextMessage(content);
        sendMsgBean.setMsgId(sendMsgId);
        return sendSocketMsg(sendMsgBean);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="数据同步">

    //<editor-fold defaultstate="collapsed" desc="更新命令">

    private void updateTaskInfo(RecvMsgBean recvMsgBean) {
        // Refetches the detail and compares it with the held state before replacing it, since
        // taskData.init overwrites the old values used for each comparison.
        Disposable disposable = TaskApi.getTaskDetail(taskId).subscribe(taskDetailInfo -> {
            MyTaskInfo oldTaskInfo = taskData.getMyTaskInfo();
            // Name, times, notice and explanation are joined with dashes; any difference yields
            // one "modified" notice, shown only for a known sender.
            String oldData = oldTaskInfo.getName() + "-" +
                    oldTaskInfo.getStartTime() + "-" +
                    oldTaskInfo.getEndTime() + "-" +
                    oldTaskInfo.getNotice() + "-" +
                    oldTaskInfo.getExplain() + "-";
            String newData = taskDetailInfo.getName() + "-" +
                    taskDetailInfo.getStartTime() + "-" +
                    taskDetailInfo.getEndTime() + "-" +
                    taskDetailInfo.getNotice() + "-" +
                    taskDetailInfo.getExplain() + "-";
            UserInfo userInfo = taskData.getUserInfo(recvMsgBean.getUserId());
            if (!oldData.equals(newData) && userInfo != null) {
                if (taskView != null) {
                    String showText = String.format("%s修改了任务信息", userInfo.getSelfName());
                    taskView.onRecvChatMessage(ChatMsgHelper.systemMsg(userInfo, showText));
                }
            }
            TaskPointInfo taskPointInfo = taskData.getTargetTaskPoint();
            // The old target is the current target point's key; the new one is the key of the
            // first activity point, or empty when there are none. Empty means no destination.
            String oldTargetHashCode = taskPointInfo != null ? taskData.getTargetTaskPoint().key() : "";
            String newTargetHashCode = "";
            if (taskDetailInfo.getActivityPoints().size() > 0) {
                newTargetHashCode = TaskPointInfo.generateByActivityPoint(taskDetailInfo.getActivityPoints().get(0)).key();
            }
            //当目的地发生变化，需要进行前台提示
            if (!oldTargetHashCode.equals(newTargetHashCode)) {
                CommonLog.i(TAG, String.format("%s目的地", newTargetHashCode.isEmpty() ? "取消" : "变更"));
                if (taskView != null && !newTargetHashCode.isEmpty()) {
                    String showText = String.format("%s变更了目的地为%s",
                            userInfo == null ? "管理员" : userInfo.getSelfName(),
                            taskDetailInfo.getActivityPoints().get(0).getName());
                    taskView.onRecvChatMessage(ChatMsgHelper.systemMsg(userInfo, showText));
                } else if (taskView != null && newTargetHashCode.isEmpty()) {
                    //取消了目的地
                    String showText = String.format("%s取消了目的地",
                            userInfo == null ? "管理员" : userInfo.getSelfName());
                    taskView.onRecvChatMessage(ChatMsgHelper.systemMsg(userInfo, showText));
                }
            }
            //对比任务点发生变化，需要给出提示
            String oldTaskPointHashCode = "";
            String newTaskPointHashcode = "";
            //除去目的地的任务点
            for (TaskDetailInfo.ActivityPointsBean point : taskDetailInfo.getActivityPoints()) {
                if (point.getLevel() == 0) {
                    continue;
                }
                newTaskPointHashcode += (TaskPointInfo.generateByActivityPoint(point).key() + ';');
            }
            //除去目的地的任务点
            for (TaskPointInfo point : taskData.getTaskPointList()) {
                if (point.getLevel() == 0) {
                    continue;
                }
                oldTaskPointHashCode += (point.key() + ';');
            }
            if (!CommonUtils.hashKey(newTaskPointHashcode).equals(CommonUtils.hashKey(oldTaskPointHashCode))
                    && taskView != null) {
                CommonLog.i(TAG, "任务点变更");
                if (taskView != null) {
                    String showText = String.format("%s变更了任务点",
                            userInfo == null ? "管理员" : userInfo.getSelfName());
                    taskView.onRecvChatMessage(ChatMsgHelper.systemMsg(userInfo, showText));
                }
            }
            //对比装备清单发生变化
            String oldEquipmentHashCode = "";
            String newEquipmentHashCode = "";
            for (TaskDetailInfo.ActivityEquipmentsBean equipments : taskDetailInfo.getActivityEquipments()) {
                newEquipmentHashCode += equipments.getEquipmentName() + "-";
                newEquipmentHashCode += equipments.getEquipmentContent() + "-";
                newEquipmentHashCode += equipments.getEquipmentTags() + "-";
                newEquipmentHashCode += equipments.getEquipmentImages();
            }
            for (EquipmentInfo equipmentInfo : taskData.getEquipmentList()) {
                oldEquipmentHashCode += equipmentInfo.getName() + "-";
                oldEquipmentHashCode += equipmentInfo.getContent() + "-";
                oldEquipmentHashCode += equipmentInfo.getTags() + "-";
                oldEquipmentHashCode += equipmentInfo.getImages();
            }
            if (!newEquipmentHashCode.toString().equals(oldEquipmentHashCode)) {
                //变更了装备清单
                if (taskView != null) {
                    String showText = String.format("%s变更了装备清单",
                            userInfo == null ? "管理员" : userInfo.getSelfName());
                    taskView.onRecvChatMessage(ChatMsgHelper.systemMsg(userInfo, showText));
                }
            }
            // The new detail is applied only after all notices, then points are merged and the
            // view gets the new task info.
            taskData.init(taskDetailInfo);
            List<TaskPointInfo> pointInfoList = getTaskPointListFromTaskDetail(taskDetailInfo);
            syncTaskPointList(pointInfoList);
            if (taskView != null) {
                taskView.onHandleTaskInfo(taskData.getMyTaskInfo());
            }
        }, RxHelper.throwable());
        compositeDisposable.add(disposable);
    }

    //</editor-fold>
    public void setTaskView(ITaskView taskView) {
        // Attaching a view after init, whether it succeeded or failed, replays init plus SYNC for
        // ranking, points, markers and user locations, then reloads tracks so the map catches up.
        this.taskView = taskView;
        if (taskView != null && initStatus != 0){
            taskView.onInit();
            taskView.onHandleRanking(Action.SYNC,null);
            taskView.onHandleTaskPoint(Action.SYNC,null);
            taskView.onHandleMarker(Action.SYNC,null);
            taskView.onHandleUserLocation(Action.SYNC,null);
            //更新数据、包括地图轨迹
            syncTrackData();
        }
    }

    public int getInitStatus() {
        return initStatus;
    }

    /**
     * Removes the placeholder user for a device id, if any, so a device now bound to a real member
     * is not shown twice.
     */
    private void deleteDeviceUser(String deviceId) {
        UserInfo taskUser = taskData.getDeviceUser(deviceId);
        if (taskUser != null) {
            taskData.delUser(taskUser.getId());
            if (taskView != null) {
                taskView.onHandleUser(Action.DEL, taskUser);
            }
        }
    }

    void syncUserOnlineStatus() {
        // Marks members online when their id is in the server's list and offline when it is not,
        // notifying only on a change. Device placeholders and the own user are skipped.
        Disposable disposable = TaskApi.getOnlineUser(taskId).subscribe(onLineUser -> {
            if (taskData == null) {
                return;
            }
            if (onLineUser.getItems() == null) {
                return;
            }
            Map<String, OnLineUserResult.ItemsBean> onLineUserMap = new HashMap<>();
            for (OnLineUserResult.ItemsBean item : onLineUser.getItems()) {
                onLineUserMap.put(item.getMemberId(), item);
            }
            for (UserInfo userInfo : taskData.userMap.values()) {
                if (taskData.isDeviceUser(userInfo) || userInfo.isSelf()) {
                    continue;
                }
                if (!userInfo.isOnline() && onLineUserMap.containsKey(userInfo.getId())) {
                    userInfo.setOnline(true);
                    if (taskView != null) {
                        taskView.onHandleUser(Action.UDP, userInfo);
                    }
                }
                if (userInfo.isOnline() && !onLineUserMap.containsKey(userInfo.getId())) {
                    userInfo.setOnline(false);
                    if (taskView != null) {
                        taskView.onHandleUser(Action.UDP, userInfo);
                    }
                }
            }
        }, Throwable::printStackTrace);
        compositeDisposable.add(disposable);
    }

    void syncRankingList() {
        // Needs a destination; without one no ranking is fetched.
        TaskPointInfo targetPointInfo = taskData.getTargetTaskPoint();
        if (targetPointInfo == null) {
            return;
        }
        Disposable disposable = TaskApi.getClockInList(taskId, targetPointInfo.getId()).subscribe(clockIn -> {
            if (taskData == null) {
                return;
            }
            // The ranking is rebuilt from scratch. Clock-ins of unknown users are skipped, and
            // each listed user is marked as having reached the target. Errors are swallowed.
            taskData.rankingList.clear();
            for (ClockInInfo clockInInfo : clockIn.getItems()) {
                TaskUser userInfo = taskData.getUserInfo(clockInInfo.getMemberId());
                if (userInfo == null) {
                    continue;
                }
                userInfo.setReachTarget(true);

                TaskPointRankInfo taskPointRankInfo = new TaskPointRankInfo();
                taskPointRankInfo.setUser(userInfo);
                taskPointRankInfo.setReachTime(CommonUtils.parseDateTime(clockInInfo.getClockInTime()));
                taskPointRankInfo.setSort(clockInInfo.getClockInSort());

                taskData.rankingList.add(taskPointRankInfo);
            }
            if (taskView != null) {
                taskView.onHandleRanking(Action.SYNC, null);
            }
        }, throwable -> {
        });
        compositeDisposable.add(disposable);
    }

    void syncMarkList() {
        Disposable disposable = TaskApi.getMarkList(taskId).subscribe(markerInfoList -> {
            if (taskData == null) {
                return;
            }
            // The marker list is replaced wholesale, then the view resyncs.
            taskData.markerList.clear();
            taskData.markerList.addAll(markerInfoList);
            if (taskView != null) {
                taskView.onHandleMarker(Action.SYNC, null);
            }
        }, throwable -> {
            throwable.printStackTrace();
        });
        compositeDisposable.add(disposable);
    }

    void syncTrackSummary() {
        TaskUser userInfo = taskData.getMyUser();
        // Falls back to the locally stored summary when the own summary is missing, or has both
        // zero time and zero distance. Because && binds tighter than ||, a summary with time 0 and
        // distance 12 is kept.
        if (userInfo != null
                && (userInfo.getTrackSummary() == null
                || userInfo.getTrackSummary().getTime() == 0
                && userInfo.getTrackSummary().getDistance() == 0)) {
            TrackSummaryInfo localMyLastTrackSummaryInfo = TaskDbHelper.getUserTrackSummary(taskId, userInfo.getId());
            if (localMyLastTrackSummaryInfo != null) {
                userInfo.setTrackSummary(localMyLastTrackSummaryInfo);
            }
        }
        Disposable disposable = TaskApi.getTrackSummaryList(taskId).subscribe(trackSummaryInfoList -> {
            if (taskData == null) {
                return;
            }
            for (TrackSummaryInfo item : trackSummaryInfoList) {
                TaskUser userInfo1 = taskData.getUserInfo(item.getUserId());
                if (userInfo1 == null) {
                    continue;
                }
                if (userInfo1.getTrackSummary() == null) {
                    userInfo1.setTrackSummary(item);
                } else {
                    // The own summary with time above zero keeps its local figures; every other
                    // summary takes the server's values.
                    if (!(userInfo1.isSelf() && userInfo1.getTrackSummary().getTime() > 0)) {
                        userInfo1.getTrackSummary().setDistance(item.getDistance());
                        userInfo1.getTrackSummary().setTime(item.getTime());
                        userInfo1.getTrackSummary().setSpeed(item.getSpeed());
                        userInfo1.getTrackSummary().setMaxSpeed(item.getMaxSpeed());
                        userInfo1.getTrackSummary().setSumAltitude(item.getSumAltitude());
                    }
                }
            }
            if (taskView != null) {
                taskView.setTrackSummaryInfo(taskData.getMyTrackSummaryInfo());
            }
        }, RxHelper.throwable());
        compositeDisposable.add(disposable);
    }

    /**
     * isAdd true is the removal path. For the current task, removing the own user stops the
     * manager, while others are deleted from the member list and the ranking.
     */
    void syncUserInfo(boolean isAdd, List<String> userIdList, String currentTaskId) {
        if (userIdList == null || userIdList.isEmpty()) {
            return;
        }
        if (isAdd) {
            for (String userId : userIdList) {
                //处理被移出当前活动
                if (currentTaskId.equals(taskId)) {
                    TaskUser user = taskData.getUserInfo(userId);
                    if (user == null) {
                        continue;
                    }
                    if (user.isSelf()) {
                        stop();
                        if (taskView != null) {
                            taskView.onDismissTask("您已被管理员移出任务");
                        }
                    } else {
                        taskData.delUser(userId);
                        if (taskView != null) {
                            taskView.onHandleUser(Action.DEL, user);
                        }
                        //删除排行榜里面的记录
                        for (TaskPointRankInfo rankInfo : taskData.rankingList) {
                            if (rankInfo.getUser().getId().equals(user.getId())) {
                                taskData.rankingList.remove(rankInfo);
                                if (taskView != null) {
                                    taskView.onHandleRanking(Action.SYNC, null);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // For another task's removal, that task's role is dropped and the user stays
                    // only with a remaining role at or below this task's level. At level 1 with
                    // roles of levels 2 and 3 left, maxLevel is 2 and the user goes; any role on
                    // this task sets it to 0.
                    TaskUser user = taskData.getUserInfo(userId);
                    if (user == null) {
                        continue;
                    }
                    //删除任务列表
                    for(TaskUser.TaskRole role: user.getTaskRoleList()){
                        if(role.taskId.equals(currentTaskId)){
                            user.getTaskRoleList().remove(role);
                            break;
                        }
                    }
                    //判断是否还有任务级别大于当前活动
                    int maxLevel = 99;
                    for(TaskUser.TaskRole role: user.getTaskRoleList()){
                        maxLevel = Math.min(maxLevel, role.taskLevel);
                        if(role.taskId.equals(taskId)){
                            maxLevel = 0;
                            break;
                        }
                    }
                    if(maxLevel > taskData.taskInfo.getLevel() ){
                        taskData.delUser(userId);
                        if (user.isSelf()){
                            if (taskView != null){
                                taskView.onDismissTask("您已被管理员移除任务");
                            }
                            stop();
                        }
                    }
                }
            }
        } else {
            // isAdd false refetches the users and merges each one. Users no longer joined task
            // members are removed from a non-empty ranking.
            TaskApi.getTaskUserList(taskId, taskData.taskInfo.getLevel(), userIdList).subscribe(taskUserList -> {
                if (taskData == null) {
                    return;
                }
                for (TaskUser taskUser : taskUserList) {
                    updateUserInfo(taskUser);
                    if (taskData.rankingList.isEmpty() || taskUser.isJoinTask() && taskUser.isTaskMember()) {
                        continue;
                    }
                    //不再参与任务的成员从排行榜中移除
                    for (TaskPointRankInfo rankInfo : taskData.rankingList) {
                        if (rankInfo.getUser().getId().equals(taskUser.getId())) {
                            taskData.rankingList.remove(rankInfo);
                            if (taskView != null) {
                                taskView.onHandleRanking(Action.SYNC, null);
                            }
                            break;
                        }
                    }
                }
            }, RxHelper.throwable());
        }
    }

    /**
     * Merges the full member list: known users keep their object with profile, role, join and
     * warning fields refreshed, and new users are added. Anyone missing from the list is then
     * removed, including placeholder device users with random ids.
     */
    void syncAllUser(List<TaskUser> taskUserList) {
        for (TaskUser taskUser : taskUserList) {
            TaskUser user = taskData.getUserInfo(taskUser.getId());
            if (user == null) {
                taskData.setUser(taskUser);
            } else {
                user.setAvatar(taskUser.getAvatar());
                user.setName(taskUser.getName());
                user.setRemarkName(taskUser.getRemarkName());
                user.setActivityRemarkName(taskUser.getActivityRemarkName());
                user.setUserRole(taskUser.getUserRole());
                user.setJoinTask(taskUser.isJoinTask());
                user.setEarlyWarningStatus(taskUser.getEarlyWarningStatus());
                taskUser = user;
            }
            if (taskView != null) {
                taskView.onHandleUser(Action.UDP, taskUser);
            }
        }
        List<UserInfo> needRemoveList = new ArrayList<>();
        for (UserInfo userInfo : taskData.userMap.values()) {
            boolean needDel = true;
            for (UserInfo nexUserInfo : taskUserList) {
                if (nexUserInfo.getId().equals(userInfo.getId())) {
                    needDel = false;
                    break;
                }
            }
            if (needDel) {
                needRemoveList.add(userInfo);
            }
        }
        for (UserInfo needRemove : needRemoveList) {
            taskData.delUser(needRemove.getId());
            if (taskView != null) {
                taskView.onHandleUser(Action.DEL, needRemove);
            }
        }
    }

    void syncData() {
        // Full catch-up after a reconnect: reloads the detail and members, then repeats the
        // independent syncs from start().
        Disposable disposable = syncTaskDetailOb().subscribe(s -> {
            if (taskData == null) {
                return;
            }
            if (taskView != null) {
                taskView.onInit();
            }
            syncRankingList();
            syncMarkList();
            syncUserOnlineStatus();
            syncTrackData();
            syncTrackSummary();
            syncUserLocation(null);
            syncSubTaskList();
        }, RxHelper.throwable());
        compositeDisposable.add(disposable);
        // The own summary is sent straight away when it has time recorded, without waiting for the
        // sync above.
        TrackSummaryInfo summaryInfo = taskData.getMyTrackSummaryInfo();
        if (summaryInfo != null && summaryInfo.getTime() > 0) {
            TaskApi.saveTrack(taskId, summaryInfo.getUserId(),
                    taskData.getMyTaskInfo().getName(), summaryInfo.getDataSource() + "", summaryInfo.getMaxSpeed(), (float) summaryInfo.getDistance(),
                    summaryInfo.getSumAltitude(), summaryInfo.getTime(), summaryInfo.getSpeed());
        }
    }

    /**
     * Loads the detail into taskData and merges its points, then fetches the member list with a
     * null id list and merges it. The result is mapped to a String so callers only learn that the
     * chain finished.
     */
    Observable<String> syncTaskDetailOb() {
        return TaskApi.getTaskDetail(taskId).doOnNext(taskDetailInfo -> {
            taskData.init(taskDetailInfo);
            List<TaskPointInfo> taskPointInfoList = getTaskPointListFromTaskDetail(taskDetailInfo);
            syncTaskPointList(taskPointInfoList);
        }).flatMap(taskDetailInfo -> TaskApi.getTaskUserList(taskDetailInfo.getId(), taskDetailInfo.getLevel(), null))
                .doOnNext(taskUserList -> syncAllUser(taskUserList))
                .map(s -> "");
    }

    void syncTaskPointList(List<TaskPointInfo> taskPointInfoList) {
        // Points are matched by id. New ones are added, and existing ones take the server's fields
        // except the reached flag, which stays local. Points absent from the new list are removed
        // afterwards, with ADD, UDP and DEL sent to the view.
        for (TaskPointInfo taskPointInfo : taskPointInfoList) {
            TaskPointInfo pointInfo = taskData.getTaskPoint(taskPointInfo.getId());
            if (pointInfo == null) {
                taskData.taskPointList.add(taskPointInfo);
                if (taskView != null) {
                    taskView.onHandleTaskPoint(Action.ADD, taskPointInfo);
                }
            } else {
                pointInfo.setTitle(taskPointInfo.getTitle());
                pointInfo.setDesc(taskPointInfo.getDesc());
                pointInfo.setLatitude(taskPointInfo.getLatitude());
                pointInfo.setLongitude(taskPointInfo.getLongitude());
                pointInfo.setAltitude(taskPointInfo.getAltitude());
                pointInfo.setIndex(taskPointInfo.getIndex());
                pointInfo.setType(taskPointInfo.getType());
                pointInfo.setLevel(taskPointInfo.getLevel());
                pointInfo.setSignInCount(taskPointInfo.getSignInCount());
                if (taskView != null) {
                    taskView.onHandleTaskPoint(Action.UDP, taskPointInfo);
                }
            }
        }
        List<TaskPointInfo> taskPointInfoList1 = taskData.getTaskPointList();
        List<TaskPointInfo> removeList = new ArrayList<>();
        for (TaskPointInfo oldInfo : taskPointInfoList1) {
            boolean isNewer = false;
            for (TaskPointInfo newInfo : taskPointInfoList) {
                if (newInfo.getId().equals(oldInfo.getId())) {
                    isNewer = true;
                    break;
                }
            }
            if (!isNewer) {
                removeList.add(oldInfo);
            }
        }
        taskData.taskPointList.removeAll(removeList);
        if (taskView == null) {
            return;
        }
        for (TaskPointInfo removeInfo : removeList) {
            taskView.onHandleTaskPoint(Action.DEL, removeInfo);
        }
    }

    void syncDeviceOnLine() {
        // A user counts as device-online only when the own user and that user are both bound to
        // devices and the last fix is at most 180 s old: 170 s ago is online, 190 s is not.
        if (System.currentTimeMillis() - lastSyncDeviceOnLineTime < 10000) {
            return;
        }
        UserInfo myUser = taskData.getMyUser();
        lastSyncDeviceOnLineTime = System.currentTimeMillis();
        for (TaskUser user : taskData.userMap.values()) {
            boolean deviceOnline = false;
            if (myUser != null &&
                    myUser.isBindDevice() &&
                    user.isBindDevice() &&
                    (System.currentTimeMillis() - user.getRecvLocationTime()) <= 180 * 1000) {
                deviceOnline = true;
            }
            if (deviceOnline != user.isDeviceOnline()) {
                user.setDeviceOnline(deviceOnline);
                if (taskView != null) {
                    taskView.onHandleUser(Action.UDP, user);
                }
            }
        }
    }

    /**
     * Fetches last locations for the given user ids; start() and syncData pass null. Each result
     * updates the user's current task, last location and device binding, then is shown.
     */
    void syncUserLocation(List<String> userIdList) {
        Disposable disposable = TaskApi.getUserLastLocation(taskId, userIdList)
                .flatMap(Observable::fromIterable)
                .subscribe(userLocation -> {
                    if (taskData == null) {
                        return;
                    }
                    TaskUser taskUser = taskData.getUserInfo(userLocation.getUserId());
                    if (taskUser == null) {
                        return;
                    }
                    taskUser.setCurrentTaskId(userLocation.getActivityId());
                    taskUser.setBelongToCurrentTask(taskId.equals(userLocation.getActivityId()));
                    LocationBean locationBean = new LocationBean();
                    locationBean.setActivityId(userLocation.getActivityId());
                    locationBean.setUserId(userLocation.getUserId());
                    locationBean.setLongitude(userLocation.getLocation().getLongitude());
                    locationBean.setLatitude(userLocation.getLocation().getLatitude());
                    locationBean.setAltitude(userLocation.getLocation().getAltitude());
                    locationBean.setSpeed(userLocation.getSpeed().floatValue());
                    locationBean.setAccuracy(userLocation.getAccuracy());
                    locationBean.setTime(CommonUtils.parseDateTime(userLocation.getTime()));
                    locationBean.setGroupId(userLocation.getGroupId());
                    locationBean.setUpLoadTime(CommonUtils.parseDateTime(userLocation.getTime()));
                    taskUser.setLastLocation(locationBean);
                    // Here the receive time is the fix's own parsed time, so syncDeviceOnLine's
                    // 180 s check measures the fix's age.
                    taskUser.setRecvLocationTime(locationBean.getTime());
                    taskUser.setCurrentTaskId(userLocation.getActivityId());
                    //处理设备信息
                    if (userLocation.getNumber() != null) {
                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setDeviceId(userLocation.getNumber());
                        deviceInfo.setMacAddress(userLocation.getMacAddress());
                        deviceInfo.setNumber(userLocation.getNumber());
                        deviceInfo.setReceiveFrequency(userLocation.getReceiveFrequency());
                        deviceInfo.setTransmitFrequency(userLocation.getTransmitFrequency());
                        taskUser.setDeviceId(userLocation.getNumber());
                        taskUser.setDeviceInfo(deviceInfo);
                        taskUser.setBindDevice(true);
                        // A device counts as online right away when the fix is at most 180 s old.
                        if (System.currentTimeMillis() - locationBean.getTime() <= 180 * 1000) {
                            taskUser.setDeviceOnline(true);
                        }
                    }
                    if (taskView != null) {
                        taskView.onRecvLocation(taskUser, locationBean);
                    }
                }, RxHelper.throwable());
        compositeDisposable.add(disposable);
    }

    void syncSubTaskList() {
        Disposable disposable = TaskApi.getSubTaskList(taskId).subscribe(taskListInfoList -> {
            for (TaskListInfo taskListInfo : taskListInfoList) {
                // Launch times are reduced to a yyyy-MM-dd date before comparison, so later hash
                // comparisons see the same format.
                long millis = CommonUtils.parseDateTime(taskListInfo.getLaunchDateTime());
                taskListInfo.setLaunchDateTime(TimeUtils.date2String(new Date(millis), "yyyy-MM-dd"));
            }
            //处理本地保存为空的情况,第一次本地数据为空、直接同步所有数据
            if(taskData.subTaskList.isEmpty()){
                taskData.subTaskList.addAll(taskListInfoList);
                if (taskView != null) {
                    taskView.onHandleSubTask(Action.SYNC, null);
                }
            }
            for (TaskListInfo taskListInfo : taskListInfoList) {
                TaskListInfo subNewTaskInfo = taskData.getSubTaskById(taskListInfo.getId());
                if (subNewTaskInfo == null) {
                    taskData.subTaskList.add(taskListInfo);
                    if (taskView != null) {
                        taskView.onHandleSubTask(Action.ADD, taskListInfo);
                    }
                } else {
                    String oldHash = taskListInfo.generateHashCode();
                    String newHash = subNewTaskInfo.generateHashCode();
                    if (!oldHash.equals(newHash)) {
                        subNewTaskInfo.setName(taskListInfo.getName());
                        subNewTaskInfo.setParentId(taskListInfo.getParentId());
                        subNewTaskInfo.setLaunchDateTime(taskListInfo.getLaunchDateTime());
                        subNewTaskInfo.setLevel(taskListInfo.getLevel());
                        subNewTaskInfo.setCode(taskListInfo.getCode());
                        if (taskView != null) {
                            taskView.onHandleSubTask(Action.UDP, subNewTaskInfo);
                        }
                    }
                }
            }
            // Deletions are searched for only when the sizes differ, after the additions above.
            if (taskListInfoList.size() != taskData.subTaskList.size()) {
                //存在需要删除的数据
                List<TaskListInfo> needDelList = new ArrayList<>();
                for (TaskListInfo oldInfo : taskData.subTaskList) {
                    boolean needDel = true;
                    for (TaskListInfo newInfo : taskListInfoList) {
                        if (newInfo.getId().equals(oldInfo.getId())) {
                            needDel = false;
                            break;
                        }
                    }
                    if (needDel) {
                        needDelList.add(oldInfo);
                    }
                }
                taskData.subTaskList.removeAll(needDelList);
                if (taskView != null) {
                    for (TaskListInfo delInfo : needDelList) {
                        taskView.onHandleSubTask(Action.DEL, delInfo);
                    }
                }
            }
        }, RxHelper.throwable());
        compositeDisposable.add(disposable);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="收集信息">

    private void initMyLocation() {
        // Used once after init. If the own joined user has no location yet, the last known system
        // fix goes through the normal phone path, which triggers the first report.
        TaskUser taskUser = taskData.getMyUser();
        if (taskUser != null
                && taskUser.getLastLocation() == null) {
            if (taskUser.isJoinTask() && ALocationManager.get().getLastKnownLocation() != null) {
                onRecvGaodeLocation(new LocationMsg(ALocationManager.get().getLastKnownLocation()));
            }
        }
    }

    /**
     * True once in the window 9 to 10 minutes before the end in server time; with 9.5 minutes left
     * it fires and sets the flag. The flag is also stored in preferences under the task id.
     */
    public boolean isNeedNotifyTaskEnd() {
        if (taskData.isNotifyTaskEnd) {
            return false;
        }
        long diff = taskData.getMyTaskInfo().getEndTimeValue()
                -(System.currentTimeMillis() + SparkApplication.getSystemTimeFix());
        if (diff <= 10 * 60 * 1000 && diff >= 9 * 60 * 1000) {
            taskData.isNotifyTaskEnd = true;
            PreferenceUtil.putBoolean(taskData.getMyTaskInfo().getId(), true);
            return true;
        }
        return false;
    }

    /**
     * Unknown users are added and announced, including an EventBus TaskUserMsg. Known users take
     * the server's profile and roles, but the joined flag is derived from the role: onlookers and
     * recurers are not joined.
     */
    void updateUserInfo(TaskUser taskUser) {
        if (taskUser == null) {
            return;
        }
        TaskUser userInfo = taskData.getUserInfo(taskUser.getId());
        if (userInfo == null) {
            taskData.setUser(taskUser);
            if (taskView != null) {
                taskView.onHandleUser(Action.UDP, taskUser);
            }
            EventBus.getDefault().post(new TaskUserMsg(Action.SYNC, taskUser));
        } else {
            userInfo.setAvatar(taskUser.getAvatar());
            userInfo.setName(taskUser.getName());
            userInfo.setRemarkName(taskUser.getRemarkName());
            userInfo.setActivityRemarkName(taskUser.getActivityRemarkName());
            userInfo.setUserRole(taskUser.getUserRole());
            userInfo.setJoinTask(userInfo.getUserRole() != UserInfo.ROLE_ONLOOKER && userInfo.getUserRole() != UserInfo.ROLE_RECURER);
            userInfo.setEarlyWarningStatus(taskUser.getEarlyWarningStatus());
            userInfo.getTaskRoleList().clear();
            userInfo.getTaskRoleList().addAll(taskUser.getTaskRoleList());
            userInfo.setTaskMember(taskUser.isTaskMember());
            userInfo.setTaskRoleList(taskUser.getTaskRoleList());

            if (taskView != null) {
                taskView.onHandleUser(Action.UDP, userInfo);
            }
            //自己的状态变为观察者后，结束轨迹采集
            if (userInfo.isSelf() && !userInfo.isJoinTask() && userInfo.getTrackSummary() != null
                    && userInfo.getTrackSummary().getRecordStatus() == 1) {
                finishRecord();
                reportTrackSumnaryFromDb();
                stopRecordTrack();
            }
        }
    }

    /**
     * The launcher becomes creator with joining taken from the participate flag. Activity member
     * entries then set roles, and onlookers and recurers are marked not joined.
     */
    List<UserInfo> getUserListFromTaskDetail(TaskDetailInfo taskDetailInfo) {
        List<UserInfo> list = new ArrayList<>();
        for (TaskDetailInfo.MemberDatasBean item : taskDetailInfo.getMemberDatas()) {
            UserInfo userInfo = item.convertToUserInfo();
            list.add(userInfo);
            if (userInfo.getId().equals(taskDetailInfo.getLaunchBy())) {
                userInfo.setUserRole(UserInfo.ROLE_CREATER);
                userInfo.setJoinTask(taskDetailInfo.isParticipateMission());
            }
        }
        for (TaskDetailInfo.ActivityMembersBean item : taskDetailInfo.getActivityMembers()) {
            for (UserInfo userInfo : list) {
                if (userInfo.getId().equals(item.getMemberId())) {
                    userInfo.setUserRole(item.getType());
                    if (userInfo.getUserRole() == UserInfo.ROLE_ONLOOKER || userInfo.getUserRole() == UserInfo.ROLE_RECURER) {
                        userInfo.setJoinTask(false);
                    }
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Level 0 points become type 0, the destination, and all others type 1. Index and level both
     * take the point's level, and the reached flag comes from the server's user state.
     */
    List<TaskPointInfo> getTaskPointListFromTaskDetail(TaskDetailInfo taskDetailInfo) {
        List<TaskPointInfo> taskPointInfoList = new ArrayList<>();
        for (TaskDetailInfo.ActivityPointsBean item : taskDetailInfo.getActivityPoints()) {
            TaskPointInfo taskPointInfo = new TaskPointInfo();
            taskPointInfo.setType(item.getLevel() == 0 ? 0 : 1);
            taskPointInfo.setId(item.getId());
            taskPointInfo.setTitle(item.getName());
            taskPointInfo.setDesc(item.getAddress());
            taskPointInfo.setLatitude(item.getLatitude());
            taskPointInfo.setLongitude(item.getLongitude());
            taskPointInfo.setIndex(item.getLevel());
            taskPointInfo.setLevel(item.getLevel());
            taskPointInfo.setSignInCount(item.getThroughPointCount());
            taskPointInfo.setReach(item.isUserState());
            taskPointInfoList.add(taskPointInfo);
        }
        return taskPointInfoList;
    }

    //</editor-fold>

    public void test() {
        // Pushes an early-warning trigger for the own user through handleRecvMsg, exercising the
        // type 21 path.
        UserInfo info = taskData.getMyUser();
        RecvMsgBean recvMsgBean = new RecvMsgBean();
        recvMsgBean.setMsgType(21);
        recvMsgBean.setEarlyWarningStatus(UserInfo.WARNING_TRIGGER);
        recvMsgBean.setUserId(info.getId());
        handleRecvMsg(recvMsgBean);
    }
    public void test2() {
        // Same as test but with the end state.
        UserInfo info = taskData.getMyUser();
        RecvMsgBean recvMsgBean = new RecvMsgBean();
        recvMsgBean.setMsgType(21);
        recvMsgBean.setEarlyWarningStatus(UserInfo.WARNING_END);
        recvMsgBean.setUserId(info.getId());
        handleRecvMsg(recvMsgBean);
    }

    //<editor-fold defaultstate="collapsed" desc="定向">


    public void startDirection(DirectionInfo directionInfoStart,
                               DirectionInfo directionInfoEnd) {
        // Both ends are required. Each is kept in taskData and stored as JSON in preferences under
        // a key scoped to this task, so initDirection can restore them.
        if(directionInfoStart == null || directionInfoEnd == null){
            return;
        }
        taskData.directionInfoStart = directionInfoStart;
        taskData.directionInfoEnd = directionInfoEnd;
        PreferenceUtil.putString(generateDirectionKey("direction_start"),
                GsonUtil.obj2Json(directionInfoStart));
        PreferenceUtil.putString(generateDirectionKey("direction_end"),
                GsonUtil.obj2Json(directionInfoEnd));
        if(taskView != null){
            taskView.onHandleDirection(Action.ADD,taskData.directionInfoStart, taskData.directionInfoEnd);
        }
    }

    public void stopDirection(){
        // Fields are cleared before the view call, so the DEL event carries null start and end.
        taskData.directionInfoStart = null;
        taskData.directionInfoEnd = null;
        PreferenceUtil.remove(generateDirectionKey("direction_start"));
        PreferenceUtil.remove(generateDirectionKey("direction_end"));
        if(taskView != null){
            taskView.onHandleDirection(Action.DEL, taskData.directionInfoStart, taskData.directionInfoEnd);
        }
    }

    /**
     * Restores the orienteering pair only when both stored strings exist; a single stored end is
     * ignored.
     */
    public void initDirection(){
        String directionInfoStartStr = PreferenceUtil.getString(generateDirectionKey("direction_start"), null);
        String directionInfoEndStr = PreferenceUtil.getString(generateDirectionKey("direction_end"), null);
        if(directionInfoStartStr != null && directionInfoEndStr != null){
            taskData.directionInfoStart = GsonUtil.json2Obj(directionInfoStartStr, DirectionInfo.class);
            taskData.directionInfoEnd = GsonUtil.json2Obj(directionInfoEndStr, DirectionInfo.class);
            if(taskView != null){
                taskView.onHandleDirection(Action.ADD, taskData.directionInfoStart, taskData.directionInfoEnd);
            }
        }
    }

    public boolean isDirectionIng(){
        // False after stop() nulls taskData; otherwise true only when both ends are set.
        if(taskData == null){
            return false;
        }
        return taskData.directionInfoStart != null && taskData.directionInfoEnd != null ;
    }

    private String generateDirectionKey(String key){
        // Scopes preference keys per task: with task id t1, "direction_start" becomes
        // "direction_start#t1".
        return String.format("%s#%s", key, taskId);
    }



    //</editor-fold>

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Called by the map when its location layer is enabled; later accepted phone fixes are
        // pushed to this listener.
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        this.onLocationChangedListener = null;
    }
}
