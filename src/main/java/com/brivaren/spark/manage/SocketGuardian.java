/*
 * Periodically triggers SocketModule.socketGuardian(). start schedules an RxJava interval on the
 * Android main thread that fires every SOCKET_GUARDIAN_INTERVAL ms, stop disposes it, and
 * isRunning reports whether a live subscription exists. Only one timer runs at a time.
 */
package com.brivaren.spark.manage;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.manage.inf.ITimer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * @Describe Socket监护，定时检查Socket状态
 */

public class SocketGuardian implements ITimer {

    private static final String TAG = SocketGuardian.class.getSimpleName();
    SocketModule socketModule;
    io.reactivex.rxjava3.disposables.Disposable disposable;

    public SocketGuardian(SocketModule socketModule) {
        this.socketModule = socketModule;
    }

    @Override
    public void start() {
        CommonLog.i(TAG, "start()");
        // Refusing a second start keeps a single timer; replacing disposable would lose the handle
        // to the first, and its ticks could no longer be stopped.
        if (null != disposable && !disposable.isDisposed()) {
            CommonLog.w(TAG, "[SocketGuardian]运行中，请先停止再启动！ ");
            return;
        }
        // The first tick comes after 2000 ms and then one every 2000 ms, so each check runs on the
        // main thread.
        disposable = Observable.interval(C.SOCKET_GUARDIAN_INTERVAL, C.SOCKET_GUARDIAN_INTERVAL, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(aLong -> this.run());
    }

    @Override
    public void stop() {
        CommonLog.i(TAG, "stop()");
        if (null != disposable && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public boolean isRunning() {
        return disposable != null && !disposable.isDisposed();
    }

    protected void run() {
        if (null != socketModule) {
            socketModule.socketGuardian();
        }
    }
}
