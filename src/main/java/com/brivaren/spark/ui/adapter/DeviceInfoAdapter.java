/*
 * Lists known devices in a RecyclerView and leaves row actions to subclasses through onItemChanged
 * and onItemDelete. The adapter keeps its own list, which set fills, delete trims and
 * updateLastBound re-flags, and each of these redraws every row with notifyDataSetChanged. While
 * binding, each row asks BluetoothCommHelper whether its MAC address is the current connected
 * device, so a row's connection state changes only when that row is rebound.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.DeviceInfoHolder> {

    private Context mContext;
    /**
     * The adapter owns this list: set copies entries into it rather than keeping the caller's
     * list.
     */
    private List<DeviceInfo> mDatas;

    public DeviceInfoAdapter(Context context){
        mContext = context;
        mDatas = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public DeviceInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_device_info, parent, false);
        return new DeviceInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceInfoHolder holder, int position) {
        final DeviceInfo info = mDatas.get(position);
        holder.tvName.setText(info.getName());
        holder.tvSn.setText("SN:" + info.getSerialNumber());
        // A row counts as connected only if a link is up and the current device's address equals
        // this row's MAC as an exact string match.
        if (BluetoothCommHelper.get().isConnected() &&
                BluetoothCommHelper.get().getCurDevice().getAddress().equals(info.getMacAddress())) {
            holder.tvBound.setVisibility(View.VISIBLE);
            holder.tvDisconnected.setVisibility(View.GONE);
            ((View)holder.tvDisconnected.getParent()).setOnClickListener(null);
        } else {
            holder.tvBound.setVisibility(View.GONE);
            holder.tvDisconnected.setVisibility(View.VISIBLE);
            ((View)holder.tvDisconnected.getParent()).setOnClickListener(view -> onItemChanged(info, position));
        }
        holder.btnDelete.setOnClickListener(view -> onItemDelete(info, position));
    }

    public void set(List<DeviceInfo> list){
        mDatas.clear();
        // A null list just empties the adapter.
        if(list != null) mDatas.addAll(list);
        notifyDataSetChanged();
    }

    public void delete(DeviceInfo info){
        // Removes the first entry that DeviceInfo.equals matches; if none matches, the list stays
        // the same.
        mDatas.remove(info);
        notifyDataSetChanged();
    }

    /**
     * address must not be null, since equals is called on it. Every entry with that MAC gets the
     * flag, duplicates included, and all other entries are cleared.
     */
    public void updateLastBound(String address){
        for(DeviceInfo info : mDatas){
            if(address.equals(info.getMacAddress())){
                info.setLastBound(true);
            } else {
                info.setLastBound(false);
            }
        }
        notifyDataSetChanged();
    }

    protected abstract void onItemChanged(DeviceInfo info, int position);

    protected abstract void onItemDelete(DeviceInfo info, int position);

    public class DeviceInfoHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvSn;
        TextView tvBound;
        TextView tvDisconnected;
        Button btnDelete;

        public DeviceInfoHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_device_name);
            tvSn = itemView.findViewById(R.id.tv_device_sn);
            tvBound = itemView.findViewById(R.id.tv_device_bound);
            tvDisconnected = itemView.findViewById(R.id.tv_device_disconnected);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
