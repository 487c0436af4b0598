/*
 * Shows each equipment entry's name, update time, content and tags, with its pictures in a nested
 * grid. Each bind creates a fresh PictureGridAdatper in TYPE_SHOW mode, so the grid shows exactly
 * the entry's pictures, with no add tile and no delete buttons.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;
import com.brivaren.spark.ui.view.ScrollGridView;

public class TaskEquipmentDetailAdapter extends BaseReuseAdapter<EquipmentInfo> {

    public TaskEquipmentDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int injectLayoutRes(int position) {
        return R.layout.item_task_equipment_detail;
    }

    @Override
    public void injectData(int position, EquipmentInfo data, ViewHolder holder) {
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvContent = (TextView) holder.getView(R.id.tv_content);
        TextView tvTag = (TextView) holder.getView(R.id.tv_tag);
        ScrollGridView gridView = (ScrollGridView) holder.getView(R.id.grid_view);
        tvTitle.setText(data.getName());
        tvTime.setText("发布时间：" + data.getUpdateTime());
        tvContent.setText(data.getContent());
        tvTag.setText(data.getTags());
        tvTag.setSelected(true);
        // A null picture list gives an empty grid, because PictureGridAdatper replaces null with
        // an empty list.
        PictureGridAdatper adapter = new PictureGridAdatper(mContext, data.getPictures(),PictureGridAdatper.TYPE_SHOW);
        gridView.setAdapter(adapter);
    }
}
