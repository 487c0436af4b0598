package com.brivaren.spark.ui.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.JsonUtils;
import com.bumptech.glide.Glide;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.TeamMarkInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.util.RxHelper;

/**
 * Adds a photo mark at the user's position in a task: shows the picture, takes a name, uploads the
 * picture and posts the mark (api/mark/add). The server tells the task's members (and this one's
 * map) of the new mark over the websocket.
 */
public class TeamMarkActivity extends BaseTitleActivity {

    private TeamMarkInfo mMarkInfo;
    private EditText mEdtName;

    public static void toActivity(Context context, TeamMarkInfo markInfo) {
        Intent intent = new Intent(context, TeamMarkActivity.class);
        intent.putExtra("markInfo", markInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_team_mark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("添加标注");
        mMarkInfo = (TeamMarkInfo) getIntent().getSerializableExtra("markInfo");
        mEdtName = findViewById(R.id.edt_name);
        Glide.with(this).load(mMarkInfo.getImgPath()).into((ImageView) findViewById(R.id.imgv));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            String name = mEdtName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast("请输入标注名称");
            } else {
                item.setEnabled(false);
                upload(name, item);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads the picture, then adds the mark with the picture's server path.
     */
    private void upload(String name, MenuItem item) {
        String fileName = mMarkInfo.getMemberId() + "_" + System.currentTimeMillis() + ".png";
        OkHttpManager.get().upload("api/file/uploadimpicture", mMarkInfo.getImgPath(), fileName, new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                addMark(name, JsonUtils.getString(data, "fileUrl"), item);
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(msg);
                item.setEnabled(true);
            }

            @Override
            public void finish() {
            }
        });
    }

    private void addMark(String name, String imgUrl, MenuItem item) {
        MarkerInfo marker = new MarkerInfo();
        marker.setActivityId(mMarkInfo.getTeamId());
        marker.setMemberId(mMarkInfo.getMemberId());
        marker.setLatitude(mMarkInfo.getLatitude());
        marker.setLongitude(mMarkInfo.getLongitude());
        marker.setAltitude(mMarkInfo.getAltitude());
        marker.setImgData(imgUrl);
        marker.setMarkName(name);
        marker.setDeviceModel(Build.MODEL);
        marker.setDeviceName(Build.MODEL);
        OkHttpManager.get().post("api/mark/add", new RequestObject(marker))
                .subscribe(s -> {
                    ToastUtils.showToast("添加成功");
                    finish();
                }, e -> {
                    item.setEnabled(true);
                    RxHelper.throwable().accept(e);
                });
    }
}
