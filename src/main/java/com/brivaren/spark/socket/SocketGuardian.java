/*
 * Runs a repeating timer on the Android main thread and, on each tick, calls back into the owning
 * SocketManager's socketGuardian check, which drives heartbeats, read timeouts and reconnects.
 * start is ignored while a live subscription exists. stop disposes of the subscription and clears
 * it. isRunning reports whether a subscription is live. Because ticks are delivered on the main
 * thread, the manager's checks and any reconnect they trigger run there too.
 */
package com.brivaren.spark.socket;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.manage.inf.ITimer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.TimeUnit;

//心跳与数据包监护
public class SocketGuardian implements ITimer {

    private static final String TAG = SocketGuardian.class.getSimpleName();

    Disposable disposable;
    SocketManager socketModule;

    public SocketGuardian(SocketManager socketModule) {
        this.socketModule = socketModule;
    }

    @Override
    public void start() {
        CommonLog.i(TAG, "start()");
        if (disposable != null && !disposable.isDisposed()) {
            CommonLog.w(TAG, "[SocketGuardian]运行中，请先停止再启动！ ");
            return;
        }
        // First tick after 2000 ms, then every 2000 ms. Against the manager's 10 s beat and 15 s
        // read limits, a due beat or timeout is acted on within about 2 s.
        disposable = Observable.interval(2000, 2000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        run();
                    }
                });
    }

    @Override
    public void stop() {
        CommonLog.i(TAG, "stop()");
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            // Nulling the field lets isRunning report false and lets the next start build a new
            // timer.
            disposable = null;
        }
    }

    @Override
    public boolean isRunning() {
        if (disposable != null && !disposable.isDisposed()) {
            return true;
        }
        return false;
    }

    protected void run(){
        // With no owner, ticks do nothing.
        if (socketModule != null){
            socketModule.socketGuardian();
        }
    }
}
