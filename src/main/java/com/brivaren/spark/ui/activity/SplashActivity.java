/*
 * Runs the splash screen and chooses the next activity. On first launch, with no "isInit"
 * preference, a protocol dialog must be accepted, and cancel kills all processes. Otherwise a
 * missing token goes straight to login, and a present one fetches the profile into
 * SparkApplication. Both the accept path and the profile path then wait two seconds or for the
 * skip button. After that, they open MainActivity when a user with an id was loaded and
 * LoginActivity otherwise. Server time is fetched alongside this to store a clock offset.
 */
package com.brivaren.spark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.CacheManager;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.activity.base.BaseActivity;
import com.brivaren.spark.ui.dialog.ProtocalDialog;
import com.brivaren.spark.ui.ext.TaskApi;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * 开屏界面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set by the skip button so that a pending timer does not start a second activity after skip
     * already navigated.
     */
    private boolean isSkip = false;

    Disposable disposable;

    private UserInfo mUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The skip button stays hidden until a path that schedules the timer shows it.
        findViewById(R.id.tv_skip).setVisibility(View.GONE);
        if (!PreferenceUtil.getBoolean("isInit",false)) {
            ProtocalDialog dialog = new ProtocalDialog(this);
            dialog.setCancelable(false);
            dialog.setClickListener(v -> {
               if (v.getId() == R.id.btn_cancel) {
                   SparkApplication.killAllProcess();
               }else {
                   findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
                   PreferenceUtil.putBoolean("isInit",true);
                   // initUserInfo is not called on this first-launch path, so mUserInfo stays null
                   // and toActivity will pick LoginActivity.
                   isSkip = false;
                   delayToActivity();
               }
            });
            dialog.show();
        }else {
            initUserInfo();
        }

        findViewById(R.id.tv_skip).setOnClickListener(v -> {
            isSkip = true;
            toActivity();
        });

        // time is multiplied by 1000 as seconds to milliseconds, and the stored offset is server
        // minus client. For example, time 100 with a client clock of 99500 gives a fix of 500.
        TaskApi.getSystemTime().subscribe(time-> {
            long clientTime = System.currentTimeMillis();
            long severTime = 1000 * time;
            SparkApplication.setSystemTimeFix(severTime - clientTime);
        });
    }

    private void startToAcitivty(Class<?> cls) {
        startActivity(new Intent(this,cls));
        finish();
    }

    private void initUserInfo() {
        // With no token, it goes to login at once, without the timer and without showing skip.
        if (TextUtils.isEmpty(OkHttpManager.get().getToken())) {
            startToAcitivty(LoginActivity.class);
            return;
        }
        CacheManager.ins().get("api/profile/get",null)
                 .subscribe(json->{
                    mUserInfo = GsonUtil.json2Obj(json,UserInfo.class);
                    SparkApplication.setUserInfo(mUserInfo);
                    findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
                    delayToActivity();
                }, e->{
                    // A failed profile fetch still waits and then navigates, but mUserInfo stays
                    // null, so the result is LoginActivity.
                    findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
                     delayToActivity();
                 });
    }

    private void delayToActivity() {
        // The timer emits once on the main thread after two seconds. It is kept in disposable so
        // onDestroy can cancel it.
        disposable = Observable.timer(2, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(t->{
                    if (!isSkip) {
                      toActivity();
                    }

                });
    }

    private void toActivity() {
        // Either a null user or a user without an id counts as not logged in.
        if (mUserInfo == null || mUserInfo.getId() == null) {
            startToAcitivty(LoginActivity.class);
        }else {
            startToAcitivty(MainActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
