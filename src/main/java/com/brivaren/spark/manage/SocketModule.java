/*
 * Connects a TaskManager to a websocket through WsManager, converting outgoing SendMsgBean objects
 * into WsMsgBean JSON and parsing incoming text into WsRspMsgBean objects that it routes back to
 * the TaskManager. The constructor calls init, which builds the manager and the SocketGuardian;
 * start then attaches the shared listener, connects and starts the guardian, and stop undoes these
 * steps in reverse. The listener callbacks and handMsg write lastRecvMsgTime and netStatus.
 * socketGuardian reads them to send heartbeats, rebuild after a failure and restart after 15 s
 * without any inbound traffic.
 */
package com.brivaren.spark.manage;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.http.wsmanager.WsManager;
import com.brivaren.spark.http.wsmanager.listener.WsStatusListener;
import com.brivaren.spark.manage.inf.IModule;
import com.brivaren.spark.pojo.bean.SendMsgBean;
import com.brivaren.spark.pojo.bean.WsMsgBean;
import com.brivaren.spark.pojo.bean.WsRspMsgBean;
import com.brivaren.spark.util.CommonUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

public class SocketModule implements IModule {
    public static final String TAG = SocketModule.class.getSimpleName();
    /**
     * Told of every status that goes through handleNetStatus; Failure is set directly in
     * onFailure, so the listener is never told of it.
     */
    public NetStatusListener netStatusListener;
    private WsManager wsManager;
    private String url;
    private TaskManager sparkManager;
    /**
     * Set by start and stop; while true, socketGuardian returns at once and does no heartbeat,
     * rebuild or timeout check.
     */
    private boolean isStop;
    private SocketGuardian guardian;
    /**
     * Starts as Closed; socketGuardian acts only on Failure, and every other value only reaches
     * the NetStatusListener.
     */
    private Status netStatus = Status.Closed;
    private Context context;
    /**
     * 最后一次收到消息时间
     */
    private long lastRecvMsgTime = 0;
    /**
     * 最后一次发送心跳时间
     */
    private long lastSendBeatTime = 0;
    /**
     * 心跳间隔
     */
    private long sendBeatInterval = 10 * 1000;

    /**
     * 最后一次发送消息时间
     */
    private long lastSendMsgTime = 0;

    /**
     * The constructor runs init, so wsManager and guardian exist before any call to start, stop or
     * sendMessage.
     */
    public SocketModule(TaskManager sparkManager, Context context, String url) {
        this.sparkManager = sparkManager;
        this.url = url;
        this.context = context;
        init();
    }

    public long getLastSendMsgTime() {
        return lastSendMsgTime;
    }

    @Override
    public void init() {
        CommonLog.i(TAG, "init()");
        resetWsManager();
        guardian = new SocketGuardian(this);
    }

    @Override
    public void start() {
        CommonLog.i(TAG, "start()");
        CommonLog.i(TAG, "连接地址：" + url);
        isStop = false;
        // Restarting the receive clock here makes the 15 s read timeout in socketGuardian count
        // from this start, not from traffic on the old connection, which would otherwise trigger
        // another restart at once.
        lastRecvMsgTime = System.currentTimeMillis();
        // The listener is attached again because stop detaches it.
        wsManager.setWsStatusListener(listener);
        wsManager.startConnect();
        guardian.start();
    }

    @Override
    public void stop() {
        CommonLog.i(TAG, "stop()");
        isStop = true;
        guardian.stop();
        wsManager.stopConnect();
        // Detaching the listener keeps late callbacks from the old manager from changing netStatus
        // or lastRecvMsgTime after a rebuild.
        wsManager.setWsStatusListener(null);
    }

    @Override
    public boolean sendMessage(String message) {
        // Nothing is queued while disconnected: the message is dropped and false is returned.
        if (wsManager != null && wsManager.isWsConnected()) {
            return wsManager.sendMessage(message);
        } else {
            CommonLog.e(TAG, "sendMessage fail . websocket is disconnect");
            return false;
        }
    }

    @Override
    public boolean sendMessage(SendMsgBean bean) {
        WsMsgBean wsMsgBean = new WsMsgBean();
        // Maps the app's msgType to the wire messageType: 1 to 2 (location), 0 to 1 (voice), 22 to
        // 7 (image), 4 to 0 (text), and 11 and 5 both to 5, with integration event types 7 and 3.
        // Any other msgType still sends a bean with only default fields.
        if (bean.getMsgType() == 1) {
            //位置信息
            WsMsgBean.DeviceLocationBean.LocationBean locationBean = new WsMsgBean.DeviceLocationBean.LocationBean();
            locationBean.setAltitude(bean.getLocation().getAltitude());
            locationBean.setLatitude(bean.getLocation().getLatitude());
            locationBean.setLongitude(bean.getLocation().getLongitude());
            WsMsgBean.DeviceLocationBean locationPoint = new WsMsgBean.DeviceLocationBean();
            locationPoint.setLocation(locationBean);
            locationPoint.setTime(CommonUtils.parseTime2Utc(bean.getLocation().getTime()));
            locationPoint.setSpeed((float) bean.getLocation().getSpeed());
            locationPoint.setIsRecording(bean.getLocation().isRecord());
            locationPoint.setAccuracy(bean.getLocation().getAccuracy());
            locationPoint.setSOS(bean.getLocation().isSos());
            locationPoint.setPositionType(bean.getLocation().getLocationType());
            locationPoint.setGroupId(bean.getLocation().getGroupId());
            locationPoint.setOnline(bean.isBindDevice());
            locationPoint.setActivityId(bean.getLocation().getActivityId());
            if (bean.getLocation().isRecord()) {
                CommonLog.i("时间", String.format("上传时间：%S，时间戳%s", locationPoint.getTime(), bean.getLocation().getTime() + ""));
            }

            // Device info is optional; when it is null, the radio fields are simply left unset on
            // the location point.
            if (bean.getDeviceInfo() != null) {
                locationPoint.setName(bean.getDeviceInfo().getName());
                locationPoint.setMacAddress(bean.getDeviceInfo().getMacAddress());
                locationPoint.setTransmitFrequency(bean.getDeviceInfo().getTransmitFrequency());
                locationPoint.setReceiveFrequency(bean.getDeviceInfo().getReceiveFrequency());
                locationPoint.setColorCode(bean.getDeviceInfo().getColorCode());
                locationPoint.setSlot(bean.getDeviceInfo().getSlot());
                locationPoint.setNumber(bean.getDeviceInfo().getNumber());
            }
            wsMsgBean.setMessageType(2);
            wsMsgBean.setDeviceLocation(locationPoint);
            wsMsgBean.setActivityIds(bean.getActivityIds());
        } else if (bean.getMsgType() == 0) {
            //语音对话
            WsMsgBean.VoiceMessageBean voiceMessage = new WsMsgBean.VoiceMessageBean();
            voiceMessage.setDuration(bean.getVoice().getSeconds());
            voiceMessage.setVoice(bean.getVoice().getVoice());
            wsMsgBean.setMessageType(1);
            wsMsgBean.setId(bean.getMsgId());
            wsMsgBean.setVoiceMessage(voiceMessage);
        } else if (bean.getMsgType() == 22) {
            //图片消息
            wsMsgBean.setId(bean.getMsgId());
            wsMsgBean.setMessageType(7);
            wsMsgBean.setImageUrl(bean.getImageMessage());
        } else if (bean.getMsgType() == 4) {
            wsMsgBean.setId(bean.getMsgId());
            wsMsgBean.setTextMessage(bean.getTextMessage());
            wsMsgBean.setMessageType(0);
        } else if (bean.getMsgType() == 11) {
            //轨迹统计信息
            WsMsgBean.IntegrationEventBean.TrailUpdatedEventBean trailUpdatedEventBean = new WsMsgBean.IntegrationEventBean.TrailUpdatedEventBean();
            trailUpdatedEventBean.setActivityId(bean.getActivityId());
            trailUpdatedEventBean.setUserId(bean.getUserId());
            trailUpdatedEventBean.setFastestSpeed(bean.getTrackSummaryInfo().getSpeed());
            trailUpdatedEventBean.setTotalMileage((float) bean.getTrackSummaryInfo().getDistance());
            // Track time is taken as seconds and rendered as hh:mm:ss by formatTime, e.g. 3725
            // becomes "01:02:05".
            trailUpdatedEventBean.setTotalTime(formatTime(bean.getTrackSummaryInfo().getTime()));
            trailUpdatedEventBean.setTotalClimb(bean.getTrackSummaryInfo().getSumAltitude());
            WsMsgBean.IntegrationEventBean integrationEventBean = new WsMsgBean.IntegrationEventBean();
            integrationEventBean.setTrailUpdatedEvent(trailUpdatedEventBean);
            integrationEventBean.setIntegrationEventType(7);
            wsMsgBean.setMessageType(5);
            wsMsgBean.setIntegrationEvent(integrationEventBean);

        } else if (bean.getMsgType() == 5) {
            //任务点上传
            WsMsgBean.IntegrationEventBean.ActivityClockInEventBean activityClockInEventBean = new WsMsgBean.IntegrationEventBean.ActivityClockInEventBean();
            activityClockInEventBean.setUserId(bean.getUserId());
            activityClockInEventBean.setActivityId(bean.getActivityId());
            activityClockInEventBean.setActivityPointId(bean.getTaskPointId());
            WsMsgBean.IntegrationEventBean integrationEventBean = new WsMsgBean.IntegrationEventBean();
            integrationEventBean.setIntegrationEventType(3);
            integrationEventBean.setActivityClockInEvent(activityClockInEventBean);
            wsMsgBean.setMessageType(5);
            wsMsgBean.setIntegrationEvent(integrationEventBean);
        }
        // Goes through JSON serialization to sendMessage(String), so the result is false whenever
        // the socket is not connected.
        return sendMessage(wsMsgBean);
    }

    @Override
    public boolean isRunning() {
        // Reflects only the live connection, not whether start or stop was called last.
        return wsManager.isWsConnected();
    }

    /**
     * 发送数据
     */
    public boolean sendMessage(WsMsgBean bean) {
        String message = GsonUtil.obj2Json(bean);
        return sendMessage(message);
    }


    /**
     * 处理收到消息
     */

    private void handMsg(String text) {
        lastRecvMsgTime = System.currentTimeMillis();
        try {
            WsRspMsgBean rspMsg = GsonUtil.json2Obj(text, WsRspMsgBean.class);
            // Heartbeat replies (type 255) are parsed but kept out of the log.
            if (rspMsg != null && rspMsg.getMessage().getMessageType() != 255) {
                //不打印心跳日志
                CommonLog.i(TAG, "Recv ### " + text);
            }
            // Voice messages are delivered later, after their file is written; heartbeats go to
            // handBeat, which does nothing; all other types are converted by toRecvMsg and passed
            // on at once.
            if (rspMsg.getMessage().getMessageType() == 1) {
                //收到的是文件，语音消息
                handVoiceMsg(rspMsg);
            } else if (rspMsg.getMessage().getMessageType() == 255) {
                //心跳
                handBeat(rspMsg);
            } else {
                sparkManager.handleRecvMsg(rspMsg.toRecvMsg());
            }
        } catch (Throwable e) {
            CommonLog.i(TAG, "handMsg ### " + text);
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * 处理语音文件
     */
    private void handVoiceMsg(WsRspMsgBean wsMsgBean) {
        // The base64 voice payload is written to a local file, and the bean's voice field is
        // replaced with that path before delivery, so TaskManager receives a path, not base64. On
        // a write failure, a toast shows the error and the message is not delivered.
        loadfileOb(wsMsgBean.getMessage().getVoiceMessage().getVoice())
                .subscribe(voiceLocal -> {
                    wsMsgBean.getMessage().getVoiceMessage().setVoice(voiceLocal);
                    sparkManager.handleRecvMsg(wsMsgBean.toRecvMsg());
                }, throwable -> {
                    ToastUtils.showToast(throwable.getMessage());
                    throwable.printStackTrace();
                });
    }

    /**
     * 处理心跳
     */
    private void handBeat(WsRspMsgBean rspMsg) {
    }

    /**
     * 发送心跳
     */

    private boolean sendBeat() {
        // Throttle: within 10 s of the last beat, nothing is sent and false is returned. The time
        // is stamped before sending, so a failed send still waits the full interval.
        if (System.currentTimeMillis() - lastSendBeatTime <= sendBeatInterval) {
            return false;
        }
        lastSendBeatTime = System.currentTimeMillis();
        WsMsgBean msg = new WsMsgBean();
        // A heartbeat is a bean with only messageType 255 set.
        msg.setMessageType(255);
        return sendMessage(msg);
    }

    /**
     * base64转文件并缓存路径
     *
     * @return 本地路径
     */
    private Observable<String> loadfileOb(String base64) {
        return Observable.create(emitter -> {
            String path = new File(C.VOICE_PATH, System.currentTimeMillis() + ".wav").getAbsolutePath();
            if (!FileIOUtils.writeFileFromBytesByChannel(path, ByteString.decodeBase64(base64).toByteArray(), true)) {
                emitter.onError(new IOException("write voice file failed: " + path));
                return;
            }
            // Emits exactly one path and completes; the log line runs after completion.
            emitter.onNext(path);
            emitter.onComplete();
            CommonLog.i(TAG, "保存音频文件：" + path);
        });
    }


    /**
     * 网络状态守护
     */
    protected void socketGuardian() {
        //判断是否停用了
        if (isStop) {
            return;
        }
        //判断网络是否连接
        if (!NetworkUtils.isConnected()) {
            return;
        }
        // Failure is only set by onFailure and is cleared once the rebuild starts, so a slow new
        // connection is not torn down by the next tick. stop() must run first so the old manager
        // is disconnected and its listener detached before it is replaced.
        if (netStatus == Status.Failure) {
            //判断状态是否异常
            stop();
            netStatus = Status.Closed;
            resetWsManager();
            start();
            return;
        }
        //状态正常，定时发送心跳
        if (wsManager != null) {
            // The outer check uses >= but sendBeat uses <=, so at exactly 10000 ms elapsed the
            // outer test passes while sendBeat returns false; the beat goes out on a later tick.
            if (wsManager.getCurrentStatus() == 1 // 已连接
                    && System.currentTimeMillis() - lastSendBeatTime >= 10000) {
                sendBeat();
            }
        }

        //判断读取是否超时
        if (System.currentTimeMillis() - lastRecvMsgTime >= 15 * 1000) {
            CommonLog.e(TAG, "读取超时");
            stop();
            resetWsManager();
            start();
        }
    }

    /**
     * One listener instance is shared by every manager that resetWsManager builds, which is why
     * stop must detach it before a rebuild.
     */
    private WsStatusListener listener = new WsStatusListener() {
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            CommonLog.i(TAG, "onOpen()");
            handleNetStatus(Status.Opened);
            // Opening counts as activity, so the read timeout runs from the moment the connection
            // opens.
            lastRecvMsgTime = System.currentTimeMillis();
        }

        @Override
        public void onMessage(String text) {
            lastRecvMsgTime = System.currentTimeMillis();
            handMsg(text);
        }

        @Override
        public void onMessage(ByteString bytes) {
            // Binary frames are not parsed; they only keep the read timeout from firing.
            super.onMessage(bytes);
            lastRecvMsgTime = System.currentTimeMillis();
        }

        @Override
        public void onReconnect() {
            super.onReconnect();
            CommonLog.i(TAG, "onReconnect()");
            handleNetStatus(Status.Reconnect);
        }

        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
            CommonLog.i(TAG, "onClosing()");
            handleNetStatus(Status.Closing);
        }

        @Override
        public void onClosed(int code, String reason) {
            super.onClosed(code, reason);
            CommonLog.i(TAG, "onClosed()");
            handleNetStatus(Status.Closed);
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
            CommonLog.i(TAG, "onFailure()");
            t.printStackTrace();
            // Only the status is recorded here; the rebuild happens on the next socketGuardian
            // tick that finds the network connected.
            netStatus = Status.Failure;
        }
    };

    /**
     * 重置
     */

    private void resetWsManager() {
        CommonLog.i(TAG, "resetWsManager()");
        // A fresh OkHttpClient with a 5 s connect timeout is built on every reset, so no state
        // from the previous client is reused.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(5L, TimeUnit.SECONDS)
                .build();
        // needReconnect(true) leaves short drops to WsManager's own reconnect, while the guardian
        // handles Failure and read timeouts.
        wsManager = new WsManager.Builder(context).wsUrl(url).needReconnect(true).client(client).build();
        wsManager.setWsStatusListener(listener);
    }

    /**
     * 网络是否可用
     */
    private boolean isNetAvalid() {
        return NetworkUtils.isAvailable();
    }


    /**
     * Hours are not capped at 24: 90061 s gives 25 h, with remainder 61 s giving 1 min 1 s, so the
     * result is "25:01:01".
     */
    private String formatTime(long s) {
        int hour = (int) (s / 3600);
        long sec = (s % 3600);
        int minute = (int) (sec / 60);
        int second = (int) (sec % 60);
        return String.format("%02d:%02d:%02d",
                hour, minute, second);

    }

    /**
     * This is the only path that notifies netStatusListener; assigning netStatus directly, as
     * onFailure and socketGuardian do, skips the notification.
     */
    void handleNetStatus(Status netStatus) {
        this.netStatus = netStatus;
        if (netStatusListener != null) netStatusListener.onNetStatus(netStatus);
    }

    public interface NetStatusListener {
        void onNetStatus(Status status);
    }

    enum Status {
        Opened,
        Reconnect,
        Closing,
        Closed,
        Failure,
    }

    public void setNetStatusListener(NetStatusListener netStatusListener) {
        this.netStatusListener = netStatusListener;
    }
}
