/*
 * Lists the equipment chosen for a task; each row has a name, tags and a delete icon. Tapping
 * delete reports the item's id to the OnItemClickListener, then removes the item from the
 * adapter's own list and redraws it, so the list itself changes here. getEquipmentIds returns the
 * ids still left, in list order. setEditor hides or shows the delete icons at the next bind.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TaskEquipmentAdapter extends BaseReuseAdapter<EquipmentInfo> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts true, so delete icons show until setEditor(false) is called and the list is
     * refreshed.
     */
    private boolean isEditor=true;

    public TaskEquipmentAdapter(Context context) {
        super(context);
    }
    public void setEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }
    @Override
    public int injectLayoutRes(int position) {
        return R.layout.item_task_equipment;
    }

    @Override
    public void injectData(int position, EquipmentInfo data, ViewHolder holder) {
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvTag = (TextView) holder.getView(R.id.tv_tag);
        ImageView imgDelete = (ImageView) holder.getView(R.id.image_delete);
        tvName.setText(data.getName());
        tvTag.setText(data.getTags());
        // The listener gets the id before removal. Removal is by object, then notifyDataSetChanged
        // rebinds every row so each captured position matches the new list.
        imgDelete.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mDatas.get(position).getId());
            }
            mDatas.remove(data);
            notifyDataSetChanged();
        });
        imgDelete.setVisibility(isEditor ? View.VISIBLE : View.GONE);
    }
    /**
     * Builds a new list on each call; it is empty when no equipment remains.
     */
    public List<String> getEquipmentIds() {
        List<String> result = new ArrayList<>();
        for(EquipmentInfo item : mDatas) {
            result.add(item.getId());
        }
        return result;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }
}
