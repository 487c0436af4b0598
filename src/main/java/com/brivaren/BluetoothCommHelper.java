/*
 * Manages one shared Bluetooth link, either a classic socket or a BLE GATT connection, and passes
 * its status changes and received bytes to registered listeners. Classic links start a client
 * thread that reports through mHandlerListener. On ACCEPTED that listener starts a data thread on
 * the socket, and it forwards CONNECTED and DISCONNECT to the main-thread handler, which calls
 * every status listener. BLE links go through bleClient with one shared response, which sets
 * isConnected and calls the per-MAC responses. Outgoing bytes go into mQueue, split into 20-byte
 * pieces for BLE, and a SendMessageRunnable on a single-thread executor drains it; that runnable
 * is built on the first write after a connect, so a connect must come first. Other methods drive
 * the system HEADSET and A2DP profiles through profile proxies and reflective calls.
 */
package com.brivaren;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brivaren.common.base.BaseApp;
import com.brivaren.common.util.CommonLog;
import com.brivaren.helper.OnRawDataReceiveListener;
import com.brivaren.helper.SendMessageRunnable;
import com.brivaren.helper.blt.BlueClientThread;
import com.brivaren.helper.blt.BlueDataThread;
import com.brivaren.helper.blt.BlueHandlerListener;
import com.brivaren.helper.blt.BlueSocketBaseThread;
import com.brivaren.helper.blt.BlueSocketListener;
import com.brivaren.helper.blt.BlueSystemConnectListener;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothCommHelper {
    private static final String TAG = "goo-" + BluetoothCommHelper.class.getSimpleName();
    //BLE 单包最大字节数，超出时分包发送
    private static final int MAX_PACKET = 20;
    /**
     * Singleton, created on first call to get() and never replaced.
     */
    private static BluetoothCommHelper instance = null;
    /**
     * BLE writes go to this service and to RX_CHAR_UUID; TX_CHAR_UUID is used only to turn off
     * notifications in removeBond.
     */
    private final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private final static UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private final static UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Classic connect thread; on ACCEPTED its socket is handed to the data thread.
     */
    private BlueSocketBaseThread mTargetThread;
    private BlueDataThread mDataThread;
    /**
     * Built by write on first use and set to null by each connect, so the next write builds one
     * bound to the current transport.
     */
    private SendMessageRunnable sendMessageRunnable;
    private BlueSocketListener mStatusListener;
    private BluetoothDevice curDevice;
    /**
     * Last status reported from the worker side, written under the class lock.
     */
    private BlueSocketListener.BlueSocketStatus mNowStatus = BlueSocketListener.BlueSocketStatus.NONE;
    /**
     * Outgoing packet queue shared with the send runnable; each connect, ACCEPTED and clearCache
     * empty it.
     */
    private ConcurrentLinkedQueue<byte[]> mQueue = new ConcurrentLinkedQueue<>();
    private boolean isConnected = false;
    /**
     * Holds "-" until connect() stores a real address; the BLE send runnable is built with this
     * value.
     */
    private String curMac = "-";
    /**
     * Picks the transport in write: classicConnect sets it true, connect sets it false.
     */
    private boolean isClassicBluetooth = false;
    /**
     * Runs on the main looper; msg.what is a BlueSocketStatus ordinal and msg.obj an optional
     * device. It also runs the search timeout.
     */
    private Handler mMainHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BluetoothDevice bluetoothDevice = null;
            if (msg.obj != null) {
                bluetoothDevice = (BluetoothDevice) msg.obj;
            }
            // A what value outside the enum's ordinal range throws ArrayIndexOutOfBoundsException
            // here.
            BlueSocketListener.BlueSocketStatus status = BlueSocketListener.BlueSocketStatus.values()[msg.what];
            for (BlueSocketListener listener : mBlueSocketListeners) {
                listener.onBlueSocketStatusChange(status, bluetoothDevice);
            }
            // The per-connection listener from classicConnect is called after all the listeners
            // added with addOnBlueStatusListener.
            if (null != mStatusListener)
                mStatusListener.onBlueSocketStatusChange(status, bluetoothDevice);
        }
    };
    /**
     * 子线程状态转移
     */
    private BlueHandlerListener mHandlerListener = new BlueHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            // Same lock as the private write, so isConnected and the queue cannot change halfway
            // through an enqueue.
            synchronized (BluetoothCommHelper.this.getClass()) {
                mNowStatus = BlueSocketListener.BlueSocketStatus.values()[msg.what];
                switch (mNowStatus) {
                    // Only CONNECTED and DISCONNECT reach the main handler; ACCEPTED and
                    // DATA_RECEIVE stay internal.
                    case CONNECTED:
                        isConnected = true;
                        mMainHander.sendMessage(msg);
                        break;
                    case ACCEPTED:
                        // Drops bytes queued before the socket existed, then starts reading and
                        // writing on it; mTargetThread must still be set at this point.
                        mQueue.clear();
                        //初始化发送和接受线程
                        mDataThread = new BlueDataThread(mTargetThread.getSocket(), mHandlerListener);
                        mDataThread.start();
                        break;
                    case DISCONNECT:
                        // Listeners hear about the disconnect before the flag is cleared and the
                        // data thread is cancelled.
                        mMainHander.sendMessage(msg);
                        isConnected = false;
                        if (null != mDataThread) {
                            mDataThread.cancel();
                            mDataThread = null;
                        }
                        break;
                    case DATA_RECEIVE:
                        for (OnRawDataReceiveListener listener : mDataReceiveListeners) {
                            // One byte per message, carried in arg1; the cast keeps the low 8
                            // bits, so arg1 200 arrives as -56.
                            listener.onDataReceive((byte) msg.arg1);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Shared by every BLE connect. Code 0 sets isConnected, -1 clears it, and any other code
     * leaves it unchanged; every stored per-MAC response gets the code, not only the current
     * device's.
     */
    private BleConnectResponse bleConnectResponse =
            new BleConnectResponse() {
                public void onResponse(int code, BleGattProfile data) {
                    if (code == -1) {
                        isConnected = false;
                    } else if (code == 0) {
                        isConnected = true;
                    }
                    for (BleConnectResponse response : responses.values()) {
                        response.onResponse(code, data);
                    }
                }
            };
    /**
     * Posted by the timed search overload and removed again by stopSearch.
     */
    private Runnable mSearchTimeoutRunnable = () -> stopSearch();
    /**
     * These three fields are shared state for the callbacks of connectSystemBluetooth.
     */
    private boolean mA2dpConnected = false;
    private boolean mHeadsetConnected = false;
    private BluetoothA2dp mBluetoothA2dp;
    private int mConnectCount = 0;
    /**
     * At most one response per MAC; a later put for the same MAC replaces the earlier one.
     */
    private Map<String, BleConnectResponse> responses = new LinkedHashMap();
    private BluetoothClient bleClient = new BluetoothClient(BaseApp.getCtx());
    private BluetoothBondListener bondstateListener;
    //蓝牙状态变动和数据接收的回调
    private List<BlueSocketListener> mBlueSocketListeners = new LinkedList<>();
    /**
     * Copy-on-write lets listeners be added or removed while DATA_RECEIVE is iterating.
     */
    private List<OnRawDataReceiveListener> mDataReceiveListeners = new CopyOnWriteArrayList<>();
    /**
     * One worker, so only one drain of mQueue runs at a time and packets leave in queue order.
     */
    private ExecutorService mSendThread = Executors.newFixedThreadPool(1);
    /**
     * Used by every BLE connect: up to 2 retries for connecting and 2 for service discovery.
     */
    private final BleConnectOptions bleConnectOptions = new BleConnectOptions.Builder()
            .setConnectRetry(2)   // 连接如果失败重试2次
            .setServiceDiscoverRetry(2)  // 发现服务如果失败重试2次
            .build();

    /**
     * Registers one bond listener for the helper's lifetime. It relays to whatever
     * bondstateListener holds at the time, so register and unregister only swap the field.
     */
    private BluetoothCommHelper() {
        //添加绑定信息监听
        bleClient.registerBluetoothBondListener(new BluetoothBondListener() {
            @Override
            public void onBondStateChanged(String mac, int bondState) {
                if (null != bondstateListener) {
                    bondstateListener.onBondStateChanged(mac, bondState);
                }
            }
        });
    }

    /**
     * Double-checked locking on the class; the field is not volatile.
     */
    public static BluetoothCommHelper get() {
        if (instance == null) {
            synchronized (BluetoothCommHelper.class) {
                if (instance == null) {
                    instance = new BluetoothCommHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 经典蓝牙连接
     *
     * @param device
     * @param statusListener
     */
    public void classicConnect(BluetoothDevice device, BlueSocketListener statusListener) {
        //保存连接
        curDevice = device;
        // Replaces the per-connection listener that the main handler calls.
        mStatusListener = statusListener;
        isClassicBluetooth = true;
        // Stops bytes meant for the previous link from being sent on the new one.
        mQueue.clear();
        //连接前先停止扫描
        bleClient.stopSearch();
        if (mTargetThread != null) {
            mTargetThread.cancel();
        }
        if (mDataThread != null) {
            mDataThread.cancel();
            mDataThread = null;
        }
        // Forces the next write to build a runnable on the new data thread's output stream.
        if (null != sendMessageRunnable) {
            sendMessageRunnable.cancel();
            sendMessageRunnable = null;
        }
        // The new thread reports its progress through mHandlerListener, which starts the data
        // thread on ACCEPTED.
        mTargetThread = new BlueClientThread(device, mHandlerListener);
        mTargetThread.start();
    }

    /**
     * 连接A2DP
     */
    public void connectA2DP(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only asks for a proxy when A2DP is not connected; when it already is, nothing happens.
        int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        //未连接才去连接
        if (a2dp != BluetoothProfile.STATE_CONNECTED) {
            //获取本机连接a2dp配置文件的代理。用户处理连接到此ServiceListener
            BluetoothProfile.ServiceListener sl = new BluetoothProfile.ServiceListener() {
                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.A2DP) {
                        mBluetoothA2dp = null;
                    }
                }

                /**
                 * 连接回调
                 * @param profile
                 * @param proxy
                 */
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile != BluetoothProfile.A2DP) {
                        return;
                    }
                    // Keeps the proxy for disConnectA2dp. connect is called by reflection on
                    // curDevice as it is when this callback runs, not when connectA2DP was called.
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                    try {
                        Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                        boolean b = (boolean) connect.invoke(mBluetoothA2dp, curDevice);
                        CommonLog.i(TAG, "connect A2DP " + b);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            //获取本机连接a2dp配置文件的代理
            bluetoothAdapter.getProfileProxy(context, sl, BluetoothProfile.A2DP);
        }

    }

    /**
     * 断开A2dp连接 断开
     */
    public void disConnectA2dp() {
        // Does nothing until connectA2DP's proxy callback has stored mBluetoothA2dp.
        if (mBluetoothA2dp != null && curDevice != null) {
            try {
                //通过反射调用系统API。
                Method connect = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
                connect.invoke(mBluetoothA2dp, curDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 写数据
     *
     * @param out
     */
    public void write(byte[] out) {
        // For classic, a runnable can only be built after ACCEPTED has created mDataThread; before
        // that the bytes are dropped without error.
        if (null == sendMessageRunnable) {
            if (isClassicBluetooth && null != mDataThread) {
                sendMessageRunnable = new SendMessageRunnable(mHandlerListener, mDataThread.getOutputStream(), mQueue);
            } else if (!isClassicBluetooth) {
                // For BLE, the runnable writes to curMac, so connect() must have run first.
                sendMessageRunnable = new SendMessageRunnable(curMac, RX_SERVICE_UUID, RX_CHAR_UUID, bleClient, mQueue);
            }
        }
        if (null != sendMessageRunnable)
            write(sendMessageRunnable, out);

    }

    public void bleDisconnect(String mac) {
        bleClient.disconnect(mac);
    }

    public void classicDisconnect() {
        // clearCache also drops curDevice, the BLE responses and any queued bytes; the send
        // runnable is left as is.
        if (mTargetThread != null) {
            mTargetThread.cancel();
            mTargetThread = null;
        }
        if (mDataThread != null) {
            mDataThread.cancel();
            mDataThread = null;
        }
        clearCache();
    }

    /**
     * 传入蓝牙连接的监听回调
     *
     * @param listener
     */
    public synchronized void addOnBlueStatusListener(BlueSocketListener listener) {
        // Synchronized on the instance; the main handler iterates this list without taking that
        // lock.
        mBlueSocketListeners.add(listener);
    }

    public void addOnRawDataReceiveListener(OnRawDataReceiveListener listener) {
        mDataReceiveListeners.add(listener);
    }

    public synchronized void removeOnBlueStatusListener(BlueSocketListener listener) {
        mBlueSocketListeners.remove(listener);
    }

    public void removeOnRawDataReceiveListener(OnRawDataReceiveListener listener) {
        mDataReceiveListeners.remove(listener);
    }

    /**
     * 注册蓝牙开关监听
     *
     * @param bluetoothStateListener
     */
    public void registerBluetoothStateListener(BluetoothStateListener bluetoothStateListener) {
        bleClient.registerBluetoothStateListener(bluetoothStateListener);
    }

    /**
     * 刷新缓存
     *
     * @param mac
     */
    public void refreshCache(String mac) {
        bleClient.refreshCache(mac);
    }

    /**
     * 停止搜索
     */
    public void stopSearch() {
        // Cancels a pending timeout so it cannot stop a later search.
        mMainHander.removeCallbacks(mSearchTimeoutRunnable);
        bleClient.stopSearch();
    }

    /**
     * 搜索业务
     *
     * @param request  构造搜索配置文件
     * @param response 搜索回调监听
     */
    public void search(SearchRequest request, SearchResponse response) {
        bleClient.search(request, response);
    }

    /**
     * 搜索
     *
     * @param request  搜索条件
     * @param time     超时(超出时间将会停止搜索)[ms]
     * @param response 回调对象
     */
    public void search(SearchRequest request, long time, SearchResponse response) {
        // Only the latest timeout counts: searching with 20000 and then with 5000 stops the scan
        // 5000 ms after the second call.
        mMainHander.removeCallbacks(mSearchTimeoutRunnable);
        mMainHander.postDelayed(mSearchTimeoutRunnable, time);
        bleClient.search(request, response);
    }

    /**
     * 获取mac对应设备的绑定状态
     *
     * @param mac
     */
    public int getBondState(String mac) {
      return bleClient.getBondState(mac);
    }

    /**
     * 蓝牙是否已打开
     *
     * @return
     */
    public boolean isBluetoothOpened() {
        return bleClient.isBluetoothOpened();
    }

    /**
     * 取消监听
     *
     * @param bluetoothStateListener
     */
    public void unregisterBluetoothStateListener(BluetoothStateListener bluetoothStateListener) {
        bleClient.unregisterBluetoothStateListener(bluetoothStateListener);
    }

    /**
     * 打开蓝牙
     *
     * @return
     */
    public boolean openBluetooth() {
        return bleClient.openBluetooth();
    }

    /**
     * 关闭蓝牙
     */
    public void closeBluetooth() {
        bleClient.closeBluetooth();
    }

    public void connect(BluetoothDevice device, BleConnectResponse response) {

        // Clears queued bytes and drops the old runnable so the next write builds a BLE one for
        // this MAC.
        mQueue.clear();
        //取消清除发送线程
        if (null != sendMessageRunnable) {
            sendMessageRunnable.cancel();
            sendMessageRunnable = null;
        }
        //说明不是经典蓝牙
        isClassicBluetooth = false;
        //停止搜索
        bleClient.stopSearch();
        curDevice = device;
        String mac = curDevice.getAddress();
        curMac = mac;
        // Stored before connecting so bleConnectResponse can pass the result to it.
        addBluetoothConnectedListener(mac, response);
        BleConnectOptions options = bleConnectOptions;
        bleClient.connect(mac, options, bleConnectResponse);
    }

    /**
     * @param mac
     * @param response
     */
    public void addBluetoothConnectedListener(String mac, BleConnectResponse response) {
        responses.put(mac, response);
    }

    /**
     * 发送数据
     *
     * @param sendMessageRunnable
     * @param out
     */
    private void write(SendMessageRunnable sendMessageRunnable, byte[] out) {
        // Quick check without the lock, then a second check under it, because mHandlerListener can
        // clear the flag in between.
        if (!isConnected)
            return;
        synchronized (BluetoothCommHelper.this.getClass()) {
            if (!isConnected)
                return;
            // Null or empty input queues nothing but can still start a drain of bytes already
            // queued.
            if (null != out && out.length > 0) {
                if (isClassicBluetooth) {//经典蓝牙直接推送
                    mQueue.add(out);
                } else {
                    dissectPacket(out);
                }
            }
            // When a drain is still running, it is not scheduled again; the running drain picks up
            // the new packets from the shared queue.
            if (sendMessageRunnable.isSendFinish()) {
                mSendThread.execute(sendMessageRunnable);
            }
        }
    }

    /**
     * 停止发写
     */
    public void stopWrite() {
        if (null != sendMessageRunnable)
            sendMessageRunnable.cancel();
    }

    /**
     * 数据包分割
     *
     * @param out 需要分割数据
     */
    private void dissectPacket(byte[] out) {
        // Example: 45 bytes give count 2 and d_value 5, so pieces of 20, 20 and 5; 40 bytes give
        // two pieces of 20; 20 bytes or fewer queue the same array whole.
        if (out.length <= MAX_PACKET) {
            mQueue.add(out);
        } else {
            int d_value = out.length % MAX_PACKET;
            int count = out.length / MAX_PACKET;
            for (int i = 0; i < count; i++) {
                byte[] sendValue = new byte[MAX_PACKET];
                System.arraycopy(out, i * MAX_PACKET, sendValue, 0, MAX_PACKET);
                mQueue.add(sendValue);
            }
            if (d_value > 0) {
                byte[] sendValue = new byte[d_value];
                System.arraycopy(out, count * MAX_PACKET, sendValue, 0, d_value);
                mQueue.add(sendValue);
            }
        }
    }


    /**
     * 注册绑定状态监听
     * @param bluetoothBondListener
     */
    public void registerBondStateListener(BluetoothBondListener bluetoothBondListener) {
        // Holds one listener only; a second call replaces the first.
        bondstateListener = bluetoothBondListener;
    }


    /**
     * 取消监听
     */
    public void unregisterBluetoothBondListener() {
        bondstateListener = null;
    }

    public void removeBond(BluetoothDevice device) {
        // Sent through write, so it is dropped when not connected; the 100 ms sleep blocks the
        // calling thread to give the send time to run.
        byte[] reset = {4, 14, 2, (byte) 0xA8, 4};
        get().write(reset);

        SystemClock.sleep(100);
        if (device == null) {
            return;
        } else {
            // When the device is not bonded, the method does nothing more and the local state is
            // kept.
            if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
                if(!TextUtils.isEmpty(device.getAddress())){
                    // The response is removed and notifications on TX_CHAR_UUID are turned off
                    // before the bond is removed by reflection; clearCache then drops the rest of
                    // the local state.
                    responses.remove(device.getAddress());
                    bleClient.unnotify(device.getAddress(),RX_SERVICE_UUID,TX_CHAR_UUID, new BleUnnotifyResponse() {
                        @Override
                        public void onResponse(int code) {
                            CommonLog.d(TAG, "onu unnotify Response: " + Code.toString(code));
                        }
                    });
                }
                try {
                    device.getClass().getDeclaredMethod("removeBond").invoke(device);
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
                clearCache();
            }
        }
    }

    /**
     * 是否连接成功
     *
     * @return
     */
    public boolean isConnected() {
        // False after clearCache, which clears curDevice, even if a late callback sets the flag
        // again.
        if (null == curDevice) {
            return false;
        }
        return isConnected;
    }

    /**
     * 清空本地数据
     */
    public void clearCache() {
        // Threads and the send runnable are left running; classicDisconnect cancels the threads
        // itself.
        isConnected = false;
        curDevice = null;
        responses.clear();
        mQueue.clear();
    }

    /**
     * 获取连接的bluetoothDevice
     *
     * @return
     */
    public BluetoothDevice getCurDevice() {
        return curDevice;
    }

    /**
     * 根据 mac 连接设备
     *
     * @param macAddress         待连接的 macAddress
     * @param blueSocketListener 监听器，监听连接成功 or 断开
     */
    public void connectDevice(Context context, String macAddress, BlueSocketListener blueSocketListener) {

        //查看Profile是否连接，第一个参数类型可能是 BluetoothAdapter.GATT,BluetoothAdapter.GATT_SERVER,BluetoothProfile.HEADSET,BluetoothProfile.A2DP,BluetoothProfile.HEALTH
        if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothAdapter.STATE_CONNECTED) {
            //获取本机连接HEADSET配置文件的代理。用于处理连接到此ServiceListener的数据
            BluetoothProfile.ServiceListener sl = new BluetoothProfile.ServiceListener() {
                public void onServiceDisconnected(int profile) {
                    searchConnectDevice(macAddress, blueSocketListener);
                }

                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                    //释放 profile proxy object
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                    for (BluetoothDevice device : mDevices) {
                        if (device.getAddress().equals(macAddress)) {
                            BluetoothCommHelper.get().classicDisconnect();
                            BluetoothCommHelper.get().classicConnect(device, blueSocketListener);
                            return;
                        }
                    }
                    searchConnectDevice(macAddress, blueSocketListener);
                }
            };
            //获取本机连接HEADSET配置文件的代理
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, sl, BluetoothProfile.HEADSET);
        } else {
            searchConnectDevice(macAddress, blueSocketListener);
        }
    }

    /**
     * search connect device
     *
     * @param macAddress         待连接的 macAddress
     * @param blueSocketListener 监听器，监听连接成功 or 断开
     */
    private void searchConnectDevice(String macAddress, BlueSocketListener blueSocketListener) {
        // Set once the target is found, so the stop and cancel callbacks do not report NONE after
        // a match.
        final AtomicBoolean searched = new AtomicBoolean(false);
        // A 500 ms BLE scan once, then a 10000 ms classic scan twice; the 20000 ms timeout below
        // stops the search regardless.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(500, 1)
                .searchBluetoothClassicDevice(10000, 2)
                .build();
        BluetoothCommHelper.get().search(request, 20000, new SearchResponse() {

            @Override
            public void onSearchStarted() {
                //do nothing
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                CommonLog.d(TAG, "search address " + device.getAddress());
                // A result with rssi 0 is ignored even when the address matches.
                if (device.getAddress().equals(macAddress) && device.rssi != 0) {
                    searched.set(true);
                    //连接经典蓝牙
                    BluetoothCommHelper.get().stopSearch();
                    BluetoothCommHelper.get().classicDisconnect();
                    //连接设备
                    BluetoothCommHelper.get().classicConnect(device.device, blueSocketListener);
                }
            }

            @Override
            public void onSearchStopped() {
                if (!searched.get() && null != blueSocketListener) {
                    // NONE with a null device tells the caller the MAC was not found before the
                    // search ended.
                    blueSocketListener.onBlueSocketStatusChange(BlueSocketListener.BlueSocketStatus.NONE, null);
                }
            }

            @Override
            public void onSearchCanceled() {
                if (!searched.get() && null != blueSocketListener) {
                    blueSocketListener.onBlueSocketStatusChange(BlueSocketListener.BlueSocketStatus.NONE, null);
                }
            }
        });
    }

    /**
     * A2DP是否连接
     *
     * @return
     */
    public boolean isA2dpConnected() {
        // Checks the system-wide A2DP state, not whether curDevice is the one connected.
        if (BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP)) {
            return true;
        }
        return false;
    }

    /**
     * 断开 系统 配对 设备
     */
    public void disconnectSystemBluetooth(Context context, final BluetoothDevice device) {

        // One listener serves both profiles; the proxy is closed after each disconnect attempt,
        // also when reflection fails.
        BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

            @Override
            public void onServiceDisconnected(int profile) {
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                try {
                    if (profile == BluetoothProfile.HEADSET) {
                        Method listener = BluetoothHeadset.class.getMethod("disconnect", BluetoothDevice.class);
                        listener.invoke(proxy, device);
                    } else if (profile == BluetoothProfile.A2DP) {
                        Method listener = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
                        listener.invoke(proxy, device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }
        };

        // A proxy is requested only for profiles that are connected now, so nothing happens when
        // neither is.
        if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP) ==
                BluetoothProfile.STATE_CONNECTED) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, serviceListener,
                    BluetoothProfile.A2DP);
        }

        if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) ==
                BluetoothProfile.STATE_CONNECTED) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, serviceListener,
                    BluetoothProfile.HEADSET);
        }
    }


    /**
     * 系统连接
     *
     * @param systemListener
     */
    public void connectSystemBluetooth(Context context, final BluetoothDevice curDevice, final BlueSystemConnectListener systemListener) {

        // The flags and count are fields shared across calls, so a second call before the first
        // finishes resets them. A profile that is connected already counts as done, since no
        // proxy is asked for it below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // mA2dpConnected holds the HEADSET state and mHeadsetConnected the A2DP state, matching
        // the callback below. Example: HEADSET connected, A2DP not, so count starts at 1, only the
        // A2DP proxy is requested, and its callback raises the count to 2.
        mA2dpConnected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        mHeadsetConnected = adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        mConnectCount = (mA2dpConnected ? 1 : 0) + (mHeadsetConnected ? 1 : 0);
        //定义代理协议 耳机
        BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

            @Override
            public void onServiceDisconnected(int profile) {
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                try {
                    if (profile == BluetoothProfile.HEADSET) {
                        BluetoothHeadset headset = (BluetoothHeadset) proxy;
                        Method listener = BluetoothHeadset.class.getMethod("connect", BluetoothDevice.class);
                        mA2dpConnected = (boolean) listener.invoke(headset, curDevice);
                        CommonLog.i(TAG, "connect Headset " + mA2dpConnected);
                        mConnectCount++;
                    } else if (profile == BluetoothProfile.A2DP) {
                        BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                        Method listener = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                        mHeadsetConnected = (boolean) listener.invoke(a2dp, curDevice);
                        CommonLog.i(TAG, "connect A2DP " + mHeadsetConnected);
                        mConnectCount++;
                    }
                    // The listener fires only when both profiles are done; each flag is the
                    // boolean returned by the reflective connect call.
                    if (mConnectCount == 2 && null != systemListener) {
                        systemListener.connected(mA2dpConnected, mHeadsetConnected);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a reflection failure the listener is called at once with the current
                    // flags, and the count is not advanced.
                    if (null != systemListener) {
                        systemListener.connected(mA2dpConnected, mHeadsetConnected);
                    }
                }
                // The proxy is released in every case once the attempt is made.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }
        };
        //未连接
        if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_CONNECTED) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        }


        if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothProfile.STATE_CONNECTED) {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);

        }
    }

}
