/*
 * Runs a device firmware upgrade inside a modal dialog, using the UpgradeManager singleton for the
 * download and the transfer. startUpdate downloads a package into the app's "update" folder,
 * unzips it beside itself, collects the files FileUtils.getFolderFiles picks with "bin", and
 * passes them to UpgradeManager.startUpgrade. The listener callbacks move the dialog between three
 * states: a spinner while waiting, a horizontal bar during transfer, and a final message with a
 * confirm button. During transfer a one-second RxJava interval polls getSendProgress to drive the
 * bar and detect a stall. Any dismissal calls UpgradeManager.destory.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.FileUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.update.UpgradeManager;
import com.brivaren.spark.update.UpradeListener;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeviceUpdateDialog extends Dialog {

    /**
     * Bound to the main looper so that updates from the interval ticks, which run on RxJava's
     * computation scheduler, and from the listener callbacks are applied on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    ProgressBar mProgressBar;
    ProgressBar mCircleProgressBar;
    TextView tvTitle;
    TextView tvMessage;
    TextView tvProgress;
    Button btnConfirm;
    Button btnCancel;

    public DeviceUpdateDialog(Context context) {
        super(context);
        init();
    }

    public DeviceUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // Android only accepts window features before content is added, so this call must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_update);

        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        tvProgress = findViewById(R.id.tv_progress);
        mProgressBar = findViewById(R.id.progress_bar);
        mCircleProgressBar = findViewById(R.id.progress_bar_cicle);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);

        // The back key and outside taps cannot close the dialog, so the confirm button is the only
        // way to dismiss it, and it is shown only in the final state or where a state allows it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        btnConfirm.setOnClickListener(v -> {
            dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            // Only asks the manager to stop writing. The dialog stays open and is not dismissed
            // here.
            UpgradeManager.getInstance().stopWrite();
        });

        setOnDismissListener(dialog -> {
            // Runs on every dismissal, including the confirm button, so the manager is torn down
            // however the dialog closes.
            UpgradeManager.getInstance().destory();
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the screen. For example, a 1080 px wide screen gives 864 px.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
    }

    public void startUpdate(String versionUrl){
        // Shown before any work starts, so the waiting spinner is visible during the download.
        show();

        String upgradeFilePath = FileUtils.getFilesPath(getContext()) + "/update/";
        FileUtils.makeDirs(upgradeFilePath);
        // Shows the spinner with no confirm or cancel button, so the user cannot leave while the
        // package downloads.
        showWaitProgressBar("下载升级包", false);

        UpgradeManager.getInstance().start(upgradeFilePath, versionUrl, new UpradeListener() {
            @Override
            public void onDownLoad(String filePath) {
                File zipFile = new File(filePath);
                // If the downloaded path does not exist on disk, the dialog ends in its failure
                // message and no upgrade is attempted.
                if(!zipFile.exists()){
                    showValue("文件存储失败");
                    return;
                }
                try {
                    // Unzips into the zip's own parent folder. The next line then scans that same
                    // folder for the upgrade files.
                    FileUtils.unZipFile(zipFile.getAbsolutePath(), zipFile.getParent(),true);
                    List<File> fileList = FileUtils.getFolderFiles(zipFile.getParent(), "bin");
                    UpgradeManager.getInstance().startUpgrade(fileList);
                } catch (IOException e) {
                    // On an unzip error the downloaded zip is deleted after the failure message is
                    // shown.
                    showValue("升级包解压失败");
                    FileUtils.deleteFile(zipFile);
                }
            }


            @Override
            public void onStart(long size) {
                // onStart gives the total byte count. It becomes the bar's maximum before the
                // timer starts, because the timer compares progress against that maximum.
                mHandler.post(() -> {
                    showSendProgressBar(size);
                    startTimer();
                });
            }

            @Override
            public void onFinish(boolean success, String msg) {
                mHandler.post(() -> {
                    showValue(msg);
                });
            }
        });
    }

    private void showWaitProgressBar(String msg, boolean isCanDismiss){
        tvMessage.setText(msg);
        mProgressBar.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        mCircleProgressBar.setVisibility(View.VISIBLE);
        btnConfirm.setVisibility(isCanDismiss ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    private void showSendProgressBar(long total){
        mProgressBar.setMax((int) total);
        tvMessage.setText("正在传输数据：0.00%");
        mProgressBar.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.GONE);
        mCircleProgressBar.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
    }

    public void showValue(String msg){
        // The timer is stopped first so that a pending tick cannot later overwrite this final
        // message or bring the bar back.
        stopTimer();
        tvMessage.setText(msg);
        btnConfirm.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        mCircleProgressBar.setVisibility(View.GONE);
    }

    private Disposable mTimeDisposable;
    /**
     * Both fields carry over between ticks: lastSize is the previous progress reading, and
     * equalCount is the number of consecutive ticks without change.
     */
    private long lastSize = 0;
    private int equalCount = 0;

    private void startTimer(){
        // Disposing any earlier interval first ensures only one timer polls at a time.
        stopTimer();
        mTimeDisposable = Observable.interval(1, TimeUnit.SECONDS).subscribe(aLong -> {
            long size = UpgradeManager.getInstance().getSendProgress();
            CommonLog.i("Timer", "timer == " + size);

            // no progress for more than 60 seconds counts as a stalled transfer
            if(lastSize == size){
                equalCount++;
                // The counter must pass 60, so the stall fires on the 61st unchanged tick. For
                // example, progress stuck at 4096 reaches equalCount 61 after about 61 seconds;
                // showValue then stops the timer.
                if(equalCount > 60){
                    CommonLog.i("Timer", "发送阻塞 " + equalCount);
                    mHandler.post(() -> {
                        showValue("升级失败");
                    });
                }
            }else{
                equalCount = 0;
            }

            lastSize = size;

            int progress = (int) size;
            // Once the bytes sent reach the maximum, the timer stops and the spinner shows while
            // the device applies the upgrade. For example, 204800 of 204800 ends polling here.
            if(progress >= mProgressBar.getMax()){
                stopTimer();
                mHandler.post(() -> {
                    tvMessage.setText("正在传输数据：100.00%");
                    showWaitProgressBar("数据传输完成，等待设备升级", false);
                });
                return;
            }
            mProgressBar.post(() -> {
                // Skips the update if a final state has already hidden the bar, so a late tick
                // cannot replace the closing text.
                if(mProgressBar.getVisibility() == View.GONE) return;
                mProgressBar.setProgress(progress);
                // For example, 51200 of 204800 bytes gives 25.00 in the message.
                double progressFloat = (Double.valueOf(progress) * 100) / Double.valueOf(mProgressBar.getMax());
                tvMessage.setText("正在传输数据：" + (String.format("%.2f", progressFloat)) + "%");
                tvProgress.setText(String.format("%dB/%dB", progress, mProgressBar.getMax()));
            });
        });
    }

    private void stopTimer(){
        // The null check makes this safe to call repeatedly. Clearing the field lets startTimer
        // tell that nothing is running.
        if(mTimeDisposable != null){
            mTimeDisposable.dispose();
            mTimeDisposable = null;
        }
    }
}
