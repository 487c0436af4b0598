/*
 * Lists the user's bound devices from the server and lets the user act on each row. The adapter's
 * change callback opens the Bluetooth screen, and its delete callback asks for confirmation before
 * unbinding. The list is fetched again in every onResume, and a successful unbind removes the row
 * locally without a refetch.
 */
package com.brivaren.spark.ui.activity.personal;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.DeviceUnbindRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.pojo.DeviceInfo;
import com.brivaren.spark.ui.activity.BluetoothActivity;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.DeviceInfoAdapter;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.util.RxHelper;

/**
 * The user's bound radios (from the home page title): the connected one is marked; tapping
 * another opens the pairing screen; delete unbinds it on the server.
 */
public class DeviceInfoActivity extends BaseTitleActivity {

    private DeviceInfoAdapter mAdapter;

    @Override
    protected int getRealContentView() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("我的设备");
        // An anonymous adapter subclass routes row events back to this screen.
        mAdapter = new DeviceInfoAdapter(this) {
            @Override
            protected void onItemChanged(DeviceInfo info, int position) {
                // The tapped row is not passed on; only the Bluetooth screen is opened, with its
                // flag set to true.
                BluetoothActivity.toActivity(DeviceInfoActivity.this, true);
            }

            @Override
            protected void onItemDelete(DeviceInfo info, int position) {
                // Unbinding runs only from the dialog's confirm button; cancel does nothing.
                CommonDialog.newBuilder(DeviceInfoActivity.this).title("提示")
                        .content(String.format("是否解除与设备【%s】的绑定?", info.getName()))
                        .cancelBtn("取消", null)
                        .sureBtn("确定", v -> unbindDevice(info))
                        .create().show();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the connection may have changed on the pairing screen
        OkHttpManager.get().get(HttpConstants.URL_GET_DEVICES, null)
                .map(s -> GsonUtil.gson2List(s, DeviceInfo.class))
                .subscribe(list -> mAdapter.set(list), RxHelper.throwable(this));
    }

    private void unbindDevice(DeviceInfo info) {
        DeviceUnbindRequest request = new DeviceUnbindRequest();
        request.setMacAddress(info.getMacAddress());
        // The server is told which device by its MAC address; on error the exception message is
        // toasted and the row stays.
        OkHttpManager.get().post(HttpConstants.URL_DELTE_DEVICE, new RequestObject(request))
                .subscribe(s -> mAdapter.delete(info), e -> ToastUtils.showToast(e.getMessage()));
    }
}
