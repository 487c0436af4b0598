/*
 * Lists the cache-directory files whose names start with "out". When one is tapped, it streams
 * that file's bytes into McuHandle's raw-data input in chunks. It also subscribes to DeviceGpsMsg
 * events on the main thread and logs every reported GpsInfo, warning about suspicious coordinates
 * or device ids. Registration with the default EventBus happens at the end of onCreate and is
 * undone in onDestroy.
 */
package com.brivaren.spark.ui.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaren.common.util.CommonLog;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.pojo.msg.DeviceGpsMsg;
import com.brivaren.spark.protocol.McuHandle;
import com.brivaren.spark.protocol.bean.GpsInfo;
import com.brivaren.spark.ui.activity.base.BaseActivity;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestActivity extends BaseActivity {
    ListView listView;
    /**
     * Every row uses the item_info layout and shows its string, a file name, in tv_name.
     */
    BaseReuseAdapter<String> adapter = new BaseReuseAdapter<String>(SparkApplication.getCtx()) {
        @Override
        public int injectLayoutRes(int position) {
            return R.layout.item_info;
        }

        @Override
        public void injectData(int position, String item, ViewHolder holder) {
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            tvName.setText(item);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is only the bare file name; parseData resolves it against the
                // cache directory.
                String item = adapter.getItem(position);
                parseData(item);
            }
        });
        // Only names are collected, in whatever order listFiles returns them, so the list is not
        // sorted.
        List<String> outList = new ArrayList<>();
        for (File file : getCacheDir().listFiles()) {
            if (file.getName().startsWith("out")) {
                outList.add(file.getName());
            }
        }
        adapter.set(outList);
        // Registered only after the list is set up; onDestroy must unregister, since the default
        // bus otherwise keeps a reference to this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void parseData(String name) {
        File file = new File(getCacheDir(), name);
        try {
            FileInputStream fis = new FileInputStream(file);
            // Reads in 1024-byte chunks; a read returning -1 at end of file ends the loop.
            byte[] data = new byte[1024];
            int len;
            while ((len = fis.read(data)) > 0) {
                // Only the len bytes just read are copied and passed on, because the buffer is
                // reused and its tail may still hold bytes from an earlier, longer read.
                McuHandle.getInstance().fillRawData(Arrays.copyOfRange(data, 0, len));
            }
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvDeviceLocationMsg(DeviceGpsMsg deviceGpsMsg) {
        List<GpsInfo> gpsInfoList = deviceGpsMsg.getGpsInfoList();
        for (GpsInfo gpsInfo : gpsInfoList) {
            CommonLog.i("Test", "设备gps ### " + gpsInfo);
            // A latitude or longitude at or below 0.0, or a negative device id, is treated as bad
            // data and only logged as a warning; no entry is dropped or changed.
            if (gpsInfo.getLatitude() <= 0.0 || gpsInfo.getLongitude() <= 0.0 || gpsInfo.getDeviceId() < 0) {
                CommonLog.w("Test", String.format("设备【%d】gps数据异常", gpsInfo.getDeviceId()));
            }
        }
    }
}
