/*
 * Lets the user pick up to five interest tags from a grid built from the user_tags string array
 * and saves them to the profile. The adapter's check callback keeps mSelectedTags and the choice
 * button in step. Pressing the button posts a profile update carrying the comma-joined tags plus
 * the other profile fields taken from the stored UserInfo. Users who already have tags see the
 * toolbar, while users without tags see a skip link to MainActivity instead. A successful save
 * sets RESULT_OK and finishes.
 */
package com.brivaren.spark.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.UserUpdateRequest;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.UserTag;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.UserTagAdapter;
import com.brivaren.spark.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class UserTagActivity extends BaseTitleActivity implements View.OnClickListener {
    private UserTagAdapter mAdapter;

    TextView btnJump;
    Button btnChoice;
    GridView gvTagContent;

    /**
     * Tags are kept in the order they were checked, and that order becomes the order of names in
     * the string sent to the server.
     */
    private List<UserTag> mSelectedTags = new ArrayList<>();
    private UserInfo mUserInfo;

    public static void toActivityResult(Activity activity) {
        Intent intent = new Intent(activity, UserTagActivity.class);
        // Request code 9 is what the caller sees in onActivityResult for this screen.
        activity.startActivityForResult(intent, 9);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user info must already be set in SparkApplication: initView reads its tags without a
        // null check.
        mUserInfo = SparkApplication.getUserInfo();
        setTitleText(R.string.personal_info);
        initView();
    }

    private void initView() {
        btnJump = findViewById(R.id.tv_jump);
        btnChoice = findViewById(R.id.btn_choice);
        gvTagContent = findViewById(R.id.gv_content);

        btnJump.setOnClickListener(this);
        btnChoice.setOnClickListener(this);

        mAdapter = new UserTagAdapter(this) {
            @Override
            public boolean onItemCheckedChanged(int position, boolean isChecked) {
                if (isChecked) {
                    if (mSelectedTags.size() >= 5) {
                        ToastUtils.showToast(UserTagActivity.this.getString(R.string.tag_size_limit));
                        return false;
                    }
                    mSelectedTags.add(mAdapter.getItem(position));
                }else {
                    mSelectedTags.remove(mAdapter.getItem(position));
                }
                if (mSelectedTags.isEmpty()) {
                    btnChoice.setEnabled(false);
                    btnChoice.setText(R.string.tag_choice);
                }else {
                    btnChoice.setEnabled(true);
                    btnChoice.setText(R.string.tag_start);
                }
                return true;
            }
        };
        gvTagContent.setAdapter(mAdapter);
        String[] tags = getResources().getStringArray(R.array.user_tags);

        List<UserTag> userTags = new ArrayList<>();
        for (int i=0;i<tags.length;i++) {
            // Each tag is built with its name and its index in the string array.
            UserTag tag = new UserTag(tags[i],i);
            userTags.add(tag);
        }
        mAdapter.set(userTags);
        // A user who already has tags is editing them, so the toolbar is shown and the skip link
        // is hidden.
        if (!TextUtils.isEmpty(mUserInfo.getTags())) {
            btnJump.setVisibility(View.GONE);
            vToolBar.setVisibility(View.VISIBLE);
        }else {
            btnJump.setVisibility(View.VISIBLE);
            vToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choice:
                sendUserTags();
                break;
            case R.id.tv_jump:
                // Skipping opens the main screen without saving and without setting a result.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    private void sendUserTags() {
        if (mSelectedTags.isEmpty()) {
            // Kept even though the button is disabled when nothing is selected. It also makes the
            // substring(1) below safe, since the string is never empty.
            return;
        }
        ProgressDialogUtil.showProgressDialog(this);
        UserUpdateRequest request = new UserUpdateRequest();
        StringBuilder builder = new StringBuilder();
        for (UserTag tag : mSelectedTags) {
            // Each name gets a leading comma that substring(1) then drops. For example, Music and
            // Travel give ",Music,Travel", which becomes "Music,Travel".
            builder.append(",").append(tag.getName());
        }
        request.setTags(builder.toString().substring(1));
        // Every other profile field is copied from the current UserInfo, so the update sends them
        // unchanged alongside the new tags.
        request.setAvatar(mUserInfo.getAvatar());
        request.setName(mUserInfo.getName());
        request.setEmail(mUserInfo.getEmail());
        request.setPhoneNumber(mUserInfo.getPhoneNumber());
        request.setSurname(mUserInfo.getSurName());
        request.setEnglishName(mUserInfo.getEnglishName());
        request.setUserName(mUserInfo.getUserName());
        request.setGender(mUserInfo.getGender());
        OkHttpManager.get().post("api/profile/update",new RequestObject(request),new HttpRequestCallback(){
            @Override
            public void onSuccess(String result) {
                // Checked before setTags below. A user with no tags yet is sent on to pair a radio
                // (first run, then the main screen); one editing existing tags only returns to the
                // caller.
                if (TextUtils.isEmpty(mUserInfo.getTags())) {
                    BluetoothActivity.toActivity(UserTagActivity.this, false);
                }
                // Updates the in-memory UserInfo held in mUserInfo with the tags just saved, so it
                // matches what was sent.
                mUserInfo.setTags(request.getTags());
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                UserTagActivity.this.finish();
            }

            @Override
            public void onError(String e) {
                // An error only shows a toast. The activity stays open, so the user can press the
                // button again.
                ToastUtils.showToast(e);
            }

            @Override
            public void finish() {
                ProgressDialogUtil.closeProgressDialog();
            }
        });
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_user_tag;
    }
}
