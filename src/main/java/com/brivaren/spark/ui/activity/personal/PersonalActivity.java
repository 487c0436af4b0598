package com.brivaren.spark.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.UserUpdateRequest;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.activity.UserTagActivity;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.dialog.DeleteUserButtonDialog;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.spark.util.RxHelper;

/**
 * 个人信息: avatar, nickname (edited in NameEditActivity), interest tags (UserTagActivity), phone
 * number, and account deletion.
 */
public class PersonalActivity extends BaseTitleActivity {
    private ImageView imgPhoto;
    private TextView tvName;
    private TextView tvTag;
    private TextView tvPhone;

    @Override
    protected int getRealContentView() {
        return R.layout.activity_personal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.personal_info);
        imgPhoto = findViewById(R.id.img_photo);
        tvName = findViewById(R.id.tv_name);
        tvTag = findViewById(R.id.tv_tag);
        tvPhone = findViewById(R.id.tv_phone);
        findViewById(R.id.layout_name).setOnClickListener(v ->
                NameEditActivity.toActivityResult(this, SparkApplication.getUserInfo().getName(), 0));
        findViewById(R.id.layout_tag).setOnClickListener(v -> UserTagActivity.toActivityResult(this));
        findViewById(R.id.tv_delete_account).setOnClickListener(v ->
                new DeleteUserButtonDialog(this, view -> deleteAccount()).show());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo user = SparkApplication.getUserInfo();
        if (user == null) return;
        tvName.setText(user.getName());
        tvTag.setText(user.getTags() == null ? "" : user.getTags().replace(",", "、"));
        tvPhone.setText(user.getPhoneNumber());
        Glide.with(this).load(user.getAvatarUrl()).placeholder(R.drawable.default_photo).into(imgPhoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8 && resultCode == RESULT_OK) {
            updateName(data.getStringExtra(NameEditActivity.EDIT_NAME));
        }
    }

    /**
     * The profile update takes the whole profile, so the other fields are sent as they are.
     */
    private void updateName(String name) {
        UserInfo user = SparkApplication.getUserInfo();
        UserUpdateRequest request = new UserUpdateRequest();
        request.setName(name);
        request.setTags(user.getTags());
        request.setAvatar(user.getAvatar());
        request.setEmail(user.getEmail());
        request.setPhoneNumber(user.getPhoneNumber());
        request.setSurname(user.getSurName());
        request.setEnglishName(user.getEnglishName());
        request.setUserName(user.getUserName());
        request.setGender(user.getGender());
        OkHttpManager.get().post("api/profile/update", new RequestObject(request), new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                user.setName(name);
                SparkApplication.setUserInfo(user);
                tvName.setText(name);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(msg);
            }

            @Override
            public void finish() {
            }
        });
    }

    private void deleteAccount() {
        TaskApi.deleteAccount().subscribe(s -> SparkApplication.reLogin(), RxHelper.throwable());
    }
}
