/*
 * Shows firmware versions through BaseReuseAdapter, which asks for the item_device_update layout
 * and then calls injectData to fill each row.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.VersionInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

public class DeviceUpdateAdapter extends BaseReuseAdapter<VersionInfo> {

    public DeviceUpdateAdapter(Context context) {
        super(context);
    }

    @Override
    public void injectData(int position, VersionInfo data, ViewHolder viewHolder) {
        TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
        TextView tvVersion = (TextView) viewHolder.getView(R.id.tv_version);
        // Every row gets the same fixed name, and only the version text comes from the
        // VersionInfo.
        tvName.setText("对讲机固件升级");
        tvVersion.setText(data.getVersion());
    }

    @Override
    public int injectLayoutRes(int viewType) {
        return R.layout.item_device_update;
    }
}
