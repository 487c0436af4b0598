/*
 * Backs a RecyclerView of Bluetooth pairing candidates held in an internal list. Callers replace,
 * extend or clear that list through the mutators, and each mutator calls notifyDataSetChanged.
 * Each row shows the device name and address, plus a status. The status is a connected label for
 * the device BluetoothCommHelper reports as current, or the item's RSSI otherwise. Row taps are
 * forwarded to an optional listener.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.BlePairItemInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BluetoothPairAdapter extends RecyclerView.Adapter<BluetoothPairAdapter.BluetoothHolder> {
    private List<BlePairItemInfo> list = new ArrayList<>();

    /**
     * The context is not used; rows inflate from the parent's context.
     */
    public BluetoothPairAdapter(Context context) {

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public BluetoothHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth_pair, parent, false);
        return new BluetoothPairAdapter.BluetoothHolder(inflate);
    }

    @Override
    public void onBindViewHolder(BluetoothHolder holder, int position) {
        BlePairItemInfo bleDeviceInfo = list.get(position);
        holder.name.setText(bleDeviceInfo.getName() + "(" + bleDeviceInfo.getAddress() + ")");
        // The connected label needs all three checks: BluetoothCommHelper reports a connection,
        // the current device is non-null, and its address string equals this item's address.
        if (BluetoothCommHelper.get().isConnected() &&
                BluetoothCommHelper.get().getCurDevice() != null &&
                BluetoothCommHelper.get().getCurDevice().getAddress().equals(bleDeviceInfo.getAddress())) {
            holder.status.setText("已连接");
        } else {
            holder.status.setText("" + bleDeviceInfo.getRssi());
        }
        // The listener gets the item and position captured at bind time; with no listener set,
        // taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(bleDeviceInfo, position);
            }
        });
    }

    public class BluetoothHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView status;

        public BluetoothHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.bluetooth_name);
            status = itemView.findViewById(R.id.bluetooth_status);
        }
    }

    /**
     * Returns the live internal list, so outside changes only show after a notify call on this
     * adapter.
     */
    public List<BlePairItemInfo> getList() {
        return list;
    }

    public void setList(Collection<BlePairItemInfo> list) {
        this.list.clear();
        this.list.addAll(list);
        // Sorting uses the natural order of BlePairItemInfo, so setList and addItem leave the list
        // ordered.
        Collections.sort(this.list);
        notifyDataSetChanged();
    }

    public void addList(Collection<BlePairItemInfo> list) {
        // Appended items are not sorted, so the list keeps append order until the next setList or
        // addItem.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(BlePairItemInfo info) {
        this.list.add(info);
        Collections.sort(this.list);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BlePairItemInfo info, int position);
    }
}
