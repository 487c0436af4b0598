/*
 * Non-cancelable, centered dialog that downloads a file from a URL into the app's external cache
 * directory. It shows progress on a bar scaled to 1000 steps and as downloaded/total megabytes.
 * When the download stream reports completion, it dismisses itself and opens the system package
 * installer on the saved file through installApk; on an error, it shows a toast and dismisses.
 * Each constructor runs init, so the views exist before downLoad is called.
 */
package com.brivaren.spark.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ScreenUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.util.HttpUtils;

import java.io.File;

public class UpdateDialog extends Dialog {
    TextView tvTitle;
    TextView tvProgress;
    ProgressBar progressBar;


    public UpdateDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public UpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        tvTitle = findViewById(R.id.tv_title);
        tvProgress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        // A maximum of 1000 gives progress in tenths of a percent.
        progressBar.setMax(1000);
        progressBar.setProgress(0);

        // Neither Back nor an outside tap closes it, so it stays until the download finishes or
        // fails.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the screen width, e.g. 864 px on a 1080 px screen.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
    }

    public void downLoad(String url) {
        File cacheDir = getContext().getExternalCacheDir();
        // Named after the last URL path segment, e.g. "a/b/app.apk" saves as app.apk; a URL
        // without "/" keeps its whole text, since lastIndexOf returns -1.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        File downloadFile = new File(cacheDir, fileName);
        HttpUtils.loadFile(url, downloadFile.getAbsolutePath())
                .subscribe(bean -> {
                    if (!bean.isComplete) {
                        // Fraction done; e.g. 5,242,880 of 20,971,520 bytes is 0.25, shown as
                        // progress 250 and the text 5.0M/20.0M.
                        float percent = (float) (bean.process) / (float) (bean.totalSize);
                        progressBar.setProgress((int) (percent * 1000));
                        // 格式化进度 x.xM/y.yM
                        float total = (float) bean.totalSize / 1024f / 1024f;
                        String process = String.format("%.1fM/%.1fM", percent * total, total);
                        tvProgress.setText(process);
                    } else {
                        dismiss();
                        // Launches the installer on the path carried in the final event.
                        UpdateDialog.installApk(getContext(), bean.filePath);
                    }
                }, (e) -> {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "下载安装包失败", Toast.LENGTH_SHORT).show();
                    dismiss();
                });
    }

    /**
     * 安装APK
     */
    public static void installApk(Context context, String filePath) {
        File file = new File(filePath);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }


}
