/*
 * Keeps one OkHttp websocket open for one URL and relays its events to a single WsStatusListener
 * on the main looper. startConnect opens a socket through buildConnect. OkHttp's callbacks first
 * drop events from any socket that is no longer mWebSocket, then update the status and post to the
 * listener. On close or failure, tryReconnect schedules mReconnectRunnable, which calls
 * buildConnect again, until stopConnect sets mManualClose. The status is read and written under
 * the object's lock because OkHttp's threads and the main thread both touch it.
 */
package com.brivaren.spark.http.wsmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.http.wsmanager.listener.WsStatusListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * One managed websocket on OkHttp's WebSocket. The listener hears every event on the main thread;
 * with needReconnect a lost connection is tried again, waiting longer after each failed try.
 */
public class WsManager implements IWsManager {

    private static final String TAG = WsManager.class.getSimpleName();

    /**
     * Values of mCurrentStatus. RECONNECT means a retry is waiting on the handler, and
     * buildConnect proceeds from it just as from DISCONNECTED.
     */
    public static final int DISCONNECTED = -1;
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static final int RECONNECT = 2;

    /**
     * Base delay in ms, doubled after each failed try, and RECONNECT_MAX_INTERVAL caps it at 60 s.
     */
    private static final long RECONNECT_INTERVAL = 1000;
    private static final long RECONNECT_MAX_INTERVAL = 60 * 1000;

    private final Context mContext;
    private final String mWsUrl;
    private final boolean mNeedReconnect;
    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because sendMessage and stopConnect read it without the lock while buildConnect
     * replaces it.
     */
    private volatile WebSocket mWebSocket;
    private int mCurrentStatus = DISCONNECTED;
    /**
     * Set by stopConnect and cleared by startConnect; OkHttp's threads read it so that no
     * reconnect follows a manual stop.
     */
    private volatile boolean mManualClose;
    /**
     * Counts tries since the last successful open, and is reset in onOpen's posted block and in
     * stopConnect.
     */
    private int mReconnectCount;
    private WsStatusListener mWsStatusListener;

    /**
     * Posted with a delay by tryReconnect, so it runs on the main thread; it tells the listener
     * first and then opens a fresh socket.
     */
    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWsStatusListener != null) {
                mWsStatusListener.onReconnect();
            }
            buildConnect();
        }
    };

    private final WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // A socket that opens after stopConnect, or one already replaced by a newer connect,
            // must not set the status to CONNECTED.
            if (!isCurrent(webSocket) || mManualClose) return;
            setCurrentStatus(CONNECTED);
            mMainHandler.post(() -> {
                // The backoff starts again at 1 s only after a connection has actually opened.
                mReconnectCount = 0;
                if (mWsStatusListener != null) mWsStatusListener.onOpen(response);
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (!isCurrent(webSocket)) return;
            mMainHandler.post(() -> {
                if (mWsStatusListener != null) mWsStatusListener.onMessage(text);
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (!isCurrent(webSocket)) return;
            mMainHandler.post(() -> {
                if (mWsStatusListener != null) mWsStatusListener.onMessage(bytes);
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // answer the peer's close so that onClosed follows
            webSocket.close(1000, null);
            // The close above runs even for a stale socket, and only the listener call is skipped
            // for it.
            if (!isCurrent(webSocket)) return;
            mMainHandler.post(() -> {
                if (mWsStatusListener != null) mWsStatusListener.onClosing(code, reason);
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (!isCurrent(webSocket)) return;
            setCurrentStatus(DISCONNECTED);
            mMainHandler.post(() -> {
                if (mWsStatusListener != null) mWsStatusListener.onClosed(code, reason);
                // Does nothing after stopConnect or when reconnecting is off, so a manual close
                // ends here.
                tryReconnect();
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (!isCurrent(webSocket)) return;
            setCurrentStatus(DISCONNECTED);
            mMainHandler.post(() -> {
                if (mWsStatusListener != null) mWsStatusListener.onFailure(t, response);
                tryReconnect();
            });
        }
    };

    /**
     * Copies the builder's values without checks, so the url and client must be set before
     * startConnect because buildConnect uses them directly.
     */
    private WsManager(Builder builder) {
        mContext = builder.mContext;
        mWsUrl = builder.mWsUrl;
        mNeedReconnect = builder.mNeedReconnect;
        mOkHttpClient = builder.mOkHttpClient;
    }

    @Override
    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        mWsStatusListener = wsStatusListener;
    }

    @Override
    public synchronized boolean isWsConnected() {
        return mCurrentStatus == CONNECTED;
    }

    @Override
    public synchronized int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    @Override
    public void startConnect() {
        mManualClose = false;
        buildConnect();
    }

    @Override
    public void stopConnect() {
        // Set before closing, so the onClosed or onFailure that the close triggers does not
        // schedule a retry.
        mManualClose = true;
        mMainHandler.removeCallbacks(mReconnectRunnable);
        mReconnectCount = 0;
        WebSocket webSocket = mWebSocket;
        // close returns false when the socket is already closing or closed, and cancel then drops
        // it at once.
        if (webSocket != null && !webSocket.close(1000, "normal close")) {
            webSocket.cancel();
        }
        setCurrentStatus(DISCONNECTED);
    }

    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    private synchronized void buildConnect() {
        // A second startConnect while an attempt is open or under way does nothing.
        if (mManualClose || mCurrentStatus == CONNECTED || mCurrentStatus == CONNECTING) {
            return;
        }
        if (!isNetworkConnected()) {
            CommonLog.w(TAG, "网络不可用，稍后重连");
            setCurrentStatus(DISCONNECTED);
            // Posted so that tryReconnect runs on the main thread like its other callers, even
            // when startConnect was called from another thread.
            mMainHandler.post(this::tryReconnect);
            return;
        }
        setCurrentStatus(CONNECTING);
        mWebSocket = mOkHttpClient.newWebSocket(new Request.Builder().url(mWsUrl).build(), mWebSocketListener);
    }

    /**
     * Runs on the main thread: waits 1 s, 2 s, 4 s … (at most 60 s) before the next try.
     */
    private void tryReconnect() {
        if (!mNeedReconnect || mManualClose) {
            return;
        }
        // Drops any retry already pending, so at most one mReconnectRunnable waits at a time.
        mMainHandler.removeCallbacks(mReconnectRunnable);
        setCurrentStatus(RECONNECT);
        // The shift is capped at 6, so it cannot overflow. Counts 0 to 5 give 1, 2, 4, 8, 16 and
        // 32 s; count 6 gives 64 s, cut to 60 s, and every later try waits 60 s.
        long delay = Math.min(RECONNECT_INTERVAL << Math.min(mReconnectCount, 6), RECONNECT_MAX_INTERVAL);
        mReconnectCount++;
        mMainHandler.postDelayed(mReconnectRunnable, delay);
    }

    @Override
    public boolean sendMessage(String msg) {
        WebSocket webSocket = mWebSocket;
        // False when not connected; otherwise OkHttp's send result, which is false when its
        // outgoing buffer is full or the socket is closing.
        return webSocket != null && isWsConnected() && webSocket.send(msg);
    }

    @Override
    public boolean sendMessage(ByteString byteString) {
        WebSocket webSocket = mWebSocket;
        return webSocket != null && isWsConnected() && webSocket.send(byteString);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Builder {
        private final Context mContext;
        private String mWsUrl;
        private boolean mNeedReconnect = true;
        private OkHttpClient mOkHttpClient;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder wsUrl(String wsUrl) {
            mWsUrl = wsUrl;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            mNeedReconnect = needReconnect;
            return this;
        }

        public Builder client(OkHttpClient client) {
            mOkHttpClient = client;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
