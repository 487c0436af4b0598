/*
 * Runs the TaskManager's periodic work on the Android main thread: after start, an RxJava interval
 * ticks every timeSpan seconds, and each tick calls doBeat, while location handling and the
 * track-summary report run at most once every 10 seconds. stop disposes the subscription, and
 * start refuses to run twice.
 */
package com.brivaren.spark.manage;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.manage.inf.ITimer;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 每秒执行一次
 * 
 */
public class TaskTimer implements ITimer {

	public static final String TAG = TaskTimer.class.getSimpleName();

	private TaskManager manager;
	private Disposable disposable;
	private int timeSpan;
	/**
	 * Both timestamps start at 0, so the first tick reports location and summary at once.
	 */
	private long lastReportTime = 0;
	private long lastReportTrackSummanryTime=0;


	public TaskTimer(TaskManager manager) {
		this.manager = manager;
		timeSpan = 1;
	}

	@Override
	public void start() {
		CommonLog.i(TAG, "start()");
		if (disposable != null && !disposable.isDisposed()) {
			CommonLog.w(TAG, "[TaskTimer]运行中，请先停止再启动！ ");
			return;
		}

		// The first tick comes after one timeSpan, not at once, and every later tick follows at
		// the same spacing.
		disposable = Observable.interval(timeSpan, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(task -> run());

	}

	@Override
	public void stop() {
		CommonLog.i(TAG, "stop()");
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
			disposable = null;
		}
	}

	@Override
	public boolean isRunning() {
		return disposable != null && !disposable.isDisposed();
	}

	public void run() {
		// Exceptions are caught and reported here so that one failing tick does not end the
		// interval stream.
		try {

			manager.doBeat();

			// Example: last report at 100000 ms, now 109500 ms gives 9500, so it is skipped; at
			// 110000 ms the difference reaches 10000 and it fires.
			if (System.currentTimeMillis() - lastReportTime >= 10 * 1000) {
				lastReportTime = System.currentTimeMillis();
				manager.handleMyLocation();
			}
			if (System.currentTimeMillis() - lastReportTrackSummanryTime>= 10 * 1000) {
				lastReportTrackSummanryTime = System.currentTimeMillis();
				manager.reportTrackSummanry();
			}

		} catch (Exception e) {
			e.printStackTrace();
			CrashReport.postCatchedException(e);
		}
	}

}
