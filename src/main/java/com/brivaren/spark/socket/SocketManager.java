/*
 * Keeps one WebSocket link to a fixed URL and exchanges protobuf SparkMsg values as binary frames.
 * Incoming frames are parsed, and all except heartbeats are posted to the EventBus as ProtoMsg.
 * Status callbacks update netStatus and reach both the optional NetStatusListener and the
 * EventBus. A SocketGuardian calls socketGuardian every 2 s, which sends a beat every 10 s while
 * connected and rebuilds the link after a failure or after 15 s with nothing received. The
 * constructor runs init, which must precede start; after stop, ticks do nothing until start is
 * called again.
 */
package com.brivaren.spark.socket;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.http.wsmanager.WsManager;
import com.brivaren.spark.http.wsmanager.listener.WsStatusListener;
import com.brivaren.spark.proto.Spark;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

public class SocketManager {

    public static final String TAG = SocketManager.class.getSimpleName();

    private Context context;
    private String url;
    /**
     * Set by stop and cleared by start; while it is true, each guardian tick returns at once.
     */
    private boolean isStop;
    public  NetStatusListener     netStatusListener;
    private SocketGuardian        guardian; // 生命周期监护
    private WsManager wsManager;

    public enum Status {
        Opened,
        Reconnect,
        Closing,
        Closed,
        Failure

    }

    private Status netStatus = Status.Closed; //默认情况下Socket是关闭的
    //最后读到消息时间
    private long                  lastRecvMsgTime = 0;
    /**
     * Starts at 0, so the first connected tick sends a beat straight away, since now minus 0 is
     * far over 10 000 ms.
     */
    private long                  lastBeatTime    = 0;
    private long                  lastSendMsgTime = 0;

    public SocketManager(Context cont, String host) {
        url = host;
        context = cont;
        init();
    }

    //初始化
    public void init() {
        CommonLog.i(TAG, "init()");
        resetWsManager();
        guardian = new SocketGuardian(this);
    }


    public void start() {
        CommonLog.i(TAG,"start()");
        CommonLog.i(TAG,"连接地址："+url);

        isStop = false;
        // Resets the receive time so a new connection gets a full 15 s before socketGuardian
        // counts a read timeout; a stale time could restart it on the first tick.
        lastRecvMsgTime = System.currentTimeMillis();
        // 1.连接
        wsManager.startConnect();
        // 2.启动guardian
        guardian.start();
    }

    public void stop() {
        CommonLog.i(TAG,"stop()");
        isStop = true;
        // 1.关闭guardian
        guardian.stop();
        // 2.关闭socket
        wsManager.stopConnect();
        // Clears the listener that resetWsManager attached. start does not reattach it, so a
        // restart must go through resetWsManager, as socketGuardian does, or callbacks stop
        // arriving.
        wsManager.setWsStatusListener(null);
    }

    public boolean sendMessage(Spark.SparkMsg body) {
        // Returns false without sending when not connected; otherwise the message is serialized
        // and sent as one binary frame, and WsManager's result is returned.
        if (wsManager != null && wsManager.isWsConnected()) {
            return wsManager.sendMessage(ByteString.of(body.toByteArray()));
        } else {
            CommonLog.e(TAG, "sendMessage fail . websocket is disconnect");
            return false;
        }
    }

    public void handleMessage(ByteString string) {
        try {
            Spark.SparkMsg sparkMsg = Spark.SparkMsg.parseFrom(string.toByteArray());
            // Heartbeat replies stop here and are neither logged nor posted.
            if (sparkMsg.getMsgType() == Spark.SparkMsg.MsgType.Msg_Beat){
                return;
            }

            Log.i(TAG,sparkMsg.toString());

            EventBus.getDefault().post(new ProtoMsg(sparkMsg));
        } catch (InvalidProtocolBufferException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    public boolean isRunning(){
        // Reflects the socket's connection, not whether the guardian is ticking.
        return wsManager.isWsConnected();
    }

    // region 发送心跳
    private boolean sendBeat(){
        boolean result = false;
        Spark.SparkMsg sparkMsg = SocketHelper.beatMsg();
        // The beat time is stamped before sending, so a failed send still waits the full 10 s
        // before the next try.
        lastBeatTime = System.currentTimeMillis();
        result = sendMessage(sparkMsg);
        return result;
    }

    // endregion


    //监护Socket的生命周期
    protected void socketGuardian(){
        // Checks run in order: stop flag, network, failure recovery, then beat and timeout. Each
        // early return keeps a stopped or offline manager from reconnecting.
        if (isStop) {
            return;
        }

        // 1.无网络时不处理
        if (!NetworkUtils.isConnected()) {
            return;
        }

        // 2.连接失败时重建连接
        if (netStatus == Status.Failure) {
            // stop tears down the guardian and socket. Resetting netStatus keeps the next tick
            // from recovering again. A new WsManager is built before start reconnects and restarts
            // the 2 s timer.
            stop();
            netStatus = Status.Closed;
            resetWsManager();
            start();
            return;
        }

        // 3. 已连接时每10s发送一次心跳
        if (wsManager != null && wsManager.getCurrentStatus() == 1) {
            // Example: after a beat at t=0, the next goes out on the first tick at or after t=10
            // 000 ms.
            if ((System.currentTimeMillis() - lastBeatTime) >= (10 * 1000)) {
                sendBeat();
            }
        }

        // 4.超过15秒没收到消息断开连接
        if ((System.currentTimeMillis() - lastRecvMsgTime) >= (15 * 1000)){ //读取超时了
            // Checked whether or not connected, so a link that stays silent or down for 15 s is
            // rebuilt. Example: if the last frame came at t=0, the first tick at or after t=15 000
            // ms restarts it, and start then resets lastRecvMsgTime.
            CommonLog.e(TAG,"读取超时");
            stop();
            resetWsManager();
            start();
        }
    }

    private void resetWsManager() {
            CommonLog.i(TAG, "resetWsManager()");
            // Each WsManager gets its own OkHttpClient with a 5 s connect timeout.
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();

            wsManager = new WsManager.Builder(context)
                    .wsUrl(url)
                    .needReconnect(true)
                    .client(client)
                    .build();
            // Must be done for every new WsManager, since stop detaches the listener from the old
            // one.
            wsManager.setWsStatusListener(listener);
    }

    private boolean isNetAvalid(){
        boolean isOn = NetworkUtils.isAvailable();
        return isOn;
    }

    //region WebSocket的监听

    private WsStatusListener listener = new WsStatusListener(){

        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            CommonLog.i(TAG,"onOpen()");
            handleNetStatus(Status.Opened);
            // Counts the open itself as traffic, so the 15 s read timer runs from connection time.
            lastRecvMsgTime = System.currentTimeMillis();
        }

        @Override
        public void onMessage(String text) {
            super.onMessage(text);
            // Text frames are only logged; they don't update the receive time.
            Log.i(TAG,"onMessage（）");
        }

        @Override
        public void onMessage(ByteString bytes) {
            super.onMessage(bytes);
            // Any binary frame, heartbeats included, resets the read timer before parsing.
            lastRecvMsgTime = System.currentTimeMillis();
            handleMessage(bytes);
        }

        @Override
        public void onReconnect() {
            super.onReconnect();
            CommonLog.i(TAG,"onReconnect()");
            handleNetStatus(Status.Reconnect);
        }

        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
            CommonLog.i(TAG,"onClosing()");
            handleNetStatus(Status.Closing);
        }

        @Override
        public void onClosed(int code, String reason) {
            super.onClosed(code, reason);
            CommonLog.i(TAG,"onClosed()");
            handleNetStatus(Status.Closed);
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
            CommonLog.i(TAG,"onFailure()");
            t.printStackTrace();
            // Sets the field only, without notifying the listener or EventBus; the next guardian
            // tick sees Failure and rebuilds the link.
            netStatus = Status.Failure;
        }
    };
    //endregion

    //netstatus
    public interface NetStatusListener{
        public void onNetStatus(Status status);
    }

    void handleNetStatus(Status status){
        // Stores the status, then tells the direct listener first and the EventBus second.
        netStatus = status;
        if (netStatusListener != null) {
            netStatusListener.onNetStatus(status);
        }
        postNetStatus(status);
    }

    /**
     * Only one listener is kept; each call replaces the previous one, and null removes it.
     */
    public void setNetStatusListener(NetStatusListener listener){
        netStatusListener = listener;
    }

    //发送网络状态消息
    void postNetStatus(Status status){
        EventBus.getDefault().post(new NetStatusMsg(status));
    }
}
