/*
 * Logs a user in with a phone number and an SMS code, then routes to the next screen. Sending a
 * code posts the number and, on success, starts a one-minute countdown on the get-code button.
 * Logging in checks the number, the code and the agreement box, posts for a token and stores it in
 * the HTTP client, then fetches the profile with it and picks the next screen from its tags. All
 * requests and the countdown sit in one CompositeDisposable that is disposed in onDestroy.
 */
package com.brivaren.spark.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.config.Keys;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.PhoneCodeRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TokenRequest;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.result.TokenResult;
import com.brivaren.spark.ui.activity.base.BaseActivity;
import com.brivaren.spark.util.RxHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * 登录界面: phone number and SMS code give the token; then the profile is loaded and the main
 * screen opens (a user without tags picks them first).
 */
public class LoginActivity extends BaseActivity {

    /**
     * Countdown length in seconds, since the interval below ticks once a second.
     */
    private static final int CODE_COUNT_DOWN = 60;

    EditText edtPhone;
    EditText edtCode;
    TextView tvGetCode;
    Button btnLogin;
    CheckBox cbProtocal;

    /**
     * Disposing these in onDestroy stops request callbacks and countdown ticks from touching the
     * views of a finished screen.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtPhone = findViewById(R.id.edt_phone);
        edtCode = findViewById(R.id.edt_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        btnLogin = findViewById(R.id.btn_login);
        cbProtocal = findViewById(R.id.cb_protocal);

        edtPhone.setText(PreferenceUtil.getString(Keys.K_LOGIN_MOBILE, ""));
        // The box's listener is attached after the restored state is set, so restoring the tick
        // does not write the preference again.
        cbProtocal.setChecked(PreferenceUtil.getBoolean(Keys.K_LOGIN_PROTOCAL, false));
        cbProtocal.setOnCheckedChangeListener((v, isChecked) -> PreferenceUtil.putBoolean(Keys.K_LOGIN_PROTOCAL, isChecked));
        // The agreement names inside the box's label become links; their tap cancels the box's own
        // pending click, so opening a page does not toggle the tick.
        ContentActivity.linkProtocals(cbProtocal);
        tvGetCode.setOnClickListener(v -> sendCode());
        btnLogin.setOnClickListener(v -> login());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDisposables.dispose();
    }

    private String getPhone() {
        String phone = edtPhone.getText().toString().trim();
        // Only the length is checked, so any 11 characters pass. Callers treat null as already
        // reported, since the toast is shown here.
        if (phone.length() != 11) {
            ToastUtils.showToast("请输入正确的手机号");
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = getPhone();
        if (phone == null) {
            return;
        }
        // Disabled before the request so a second tap cannot send twice; the error path turns it
        // back on, and on success only the countdown's last tick does.
        tvGetCode.setEnabled(false);
        mDisposables.add(OkHttpManager.get()
                .post(HttpConstants.URL_GET_CODE, new RequestObject<>(new PhoneCodeRequest(phone)))
                .subscribe(s -> {
                    ToastUtils.showToast("验证码已发送");
                    countDown();
                }, e -> {
                    tvGetCode.setEnabled(true);
                    RxHelper.throwable().accept(e);
                }));
    }

    /**
     * The code button waits a minute before it can ask again.
     */
    private void countDown() {
        // intervalRange(1, 60, 0, 1 s) emits 1 to 60 on the main thread, the first at once: t = 1
        // shows 59s, t = 59 shows 1s, and t = 60 restores the label and re-enables the button.
        mDisposables.add(Observable.intervalRange(1, CODE_COUNT_DOWN, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (t < CODE_COUNT_DOWN) {
                        tvGetCode.setText(String.format("%ds", CODE_COUNT_DOWN - t));
                    } else {
                        tvGetCode.setText(R.string.login_get_code);
                        tvGetCode.setEnabled(true);
                    }
                }));
    }

    private void login() {
        String phone = getPhone();
        if (phone == null) {
            return;
        }
        String code = edtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        if (!cbProtocal.isChecked()) {
            ToastUtils.showToast("请先阅读并同意用户协议和隐私政策");
            return;
        }
        btnLogin.setEnabled(false);
        mDisposables.add(OkHttpManager.get()
                .post(HttpConstants.URL_GET_TOKEN, new RequestObject<>(new TokenRequest(phone, code)))
                .flatMap(s -> {
                    // The token is set before the profile request, so that request is sent with
                    // it; the phone is saved only after a token was returned.
                    OkHttpManager.get().setToken(GsonUtil.json2Obj(s, TokenResult.class).getAccessToken());
                    PreferenceUtil.putString(Keys.K_LOGIN_MOBILE, phone);
                    return OkHttpManager.get().get("api/profile/get", null);
                })
                .subscribe(s -> {
                    UserInfo userInfo = GsonUtil.json2Obj(s, UserInfo.class);
                    SparkApplication.setUserInfo(userInfo);
                    // A first-time user has no tags yet: pick them first (that screen goes on to Main).
                    Class<?> next = TextUtils.isEmpty(userInfo.getTags()) ? UserTagActivity.class : MainActivity.class;
                    startActivity(new Intent(this, next));
                    // Finishing removes login from the back stack, so back from the next screen
                    // does not return here.
                    finish();
                }, e -> {
                    btnLogin.setEnabled(true);
                    RxHelper.throwable().accept(e);
                }));
    }
}
