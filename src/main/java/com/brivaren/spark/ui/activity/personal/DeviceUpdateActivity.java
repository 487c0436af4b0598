/*
 * Lists firmware versions handed in by the caller and starts an update for the tapped one. The
 * list travels as a JSON string in the intent, written by toActivity and parsed back in onCreate.
 * A tap first checks the Bluetooth link and then gives the version's download URL to the update
 * dialog.
 */
package com.brivaren.spark.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.VersionInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.DeviceUpdateAdapter;
import com.brivaren.spark.ui.dialog.DeviceUpdateDialog;

import java.util.List;

/**
 * The radio firmware versions newer than the radio's (from the personal page); tapping one
 * downloads it and flashes the connected radio.
 */
public class DeviceUpdateActivity extends BaseTitleActivity {

    public static void toActivity(Activity activity, List<VersionInfo> versions) {
        Intent intent = new Intent(activity, DeviceUpdateActivity.class);
        // Serialised to JSON so a plain list of beans fits in a string extra.
        intent.putExtra("versions", GsonUtil.obj2Json(versions));
        activity.startActivity(intent);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_device_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设备升级");
        DeviceUpdateAdapter adapter = new DeviceUpdateAdapter(this);
        adapter.set(GsonUtil.gson2List(getIntent().getStringExtra("versions"), VersionInfo.class));
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The link is checked at tap time, so a radio that drops after the screen opens is
            // still caught.
            if (!BluetoothCommHelper.get().isConnected()) {
                ToastUtils.showToast("蓝牙未连接");
                return;
            }
            new DeviceUpdateDialog(this).startUpdate(adapter.getItem(position).getDownloadUrl());
        });
    }
}
