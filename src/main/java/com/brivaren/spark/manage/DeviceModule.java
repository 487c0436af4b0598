/*
 * Manages the paired Bluetooth handset as an IModule. start asks the MCU to bind only when
 * BluetoothCommHelper reports a connection. The module counts as running once a successful
 * PairInfo has arrived through EventBus. GPS events are only logged, and both sendMessage
 * overloads return false without sending anything.
 */
package com.brivaren.spark.manage;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.manage.inf.IModule;
import com.brivaren.spark.pojo.bean.SendMsgBean;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.protocol.bean.GpsInfo;
import com.brivaren.spark.protocol.bean.PairInfo;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Describe 设备管理模块（蓝牙设备）
 */

public class DeviceModule implements IModule {

    private static final String TAG = DeviceModule.class.getSimpleName();
    private TaskManager taskManager;
    private McuHandle mcuHandle;
    private PairInfo pairInfo;//配对信息

    public DeviceModule(TaskManager taskManager) {
        this.taskManager = taskManager;
        this.mcuHandle = McuHandle.getInstance();
    }

    @Override
    public void init() {

    }

    @Override
    public void start() {
        CommonLog.i(TAG, "start()");
        // Without a connection no bind request is sent, so no new pairing result should follow
        // from this call.
        if (!BluetoothCommHelper.get().isConnected()) {
            CommonLog.w(TAG, "对讲机设备没有连接");
            return;
        }
        mcuHandle.sendBluetoothBind();
    }

    @Override
    public void stop() {
        CommonLog.i(TAG, "stop()");
    }

    @Override
    public boolean isRunning() {
        // False before any PairInfo event arrives and whenever the latest one reports failure;
        // each event replaces the previous one.
        return null != pairInfo && pairInfo.isSuccess();
    }

    @Override
    public boolean sendMessage(SendMsgBean msg) {
        return false;
    }

    @Override
    public boolean sendMessage(String msg) {
        return false;
    }


    @Subscribe
    public void onRecvGspInfo(GpsInfo gpsInfo) {
        CommonLog.i(TAG, "onRecvGspInfo()");
        CommonLog.i(TAG, "gpsInfo # " + gpsInfo.toString());
    }

    /**
     * EventBus calls this only while the module is registered as a subscriber.
     */
    @Subscribe
    public void onRecvPairInfo(PairInfo pairInfo) {
        CommonLog.i(TAG, "onRecvPairInfo()");
        CommonLog.i(TAG, "pairInfo # " + pairInfo.toString());
        this.pairInfo = pairInfo;
    }
}
