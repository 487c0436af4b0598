/*
 * Lists equipment in a normal mode and a check mode. In normal mode, a row click and the delete
 * button go to the abstract onItemClicked and onItemDelete. In check mode, a row click flips the
 * item's checked flag and redraws, and getCheckedEquipments later collects the result. The adapter
 * works on the caller's list directly, so changes either side makes to it show after the next
 * notify.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class EquipmentAdapter extends RecyclerView.Adapter<EquipmentAdapter.EquipmentHolder> {

    private Context mContext;
    private List<EquipmentInfo> mDatas;
    /**
     * Read only at bind time. setCheckMode does not redraw, so the caller must notify the adapter
     * afterwards for rows to switch mode.
     */
    boolean isCheckMode;

    public EquipmentAdapter(Context context, List<EquipmentInfo> list){
        mContext = context;
        mDatas = list;
    }

    public void setCheckMode(boolean checkMode){
        this.isCheckMode = checkMode;
    }

    @Override
    public EquipmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_equipment_list, parent, false);
        return new EquipmentHolder(view);
    }

    @Override
    public void onBindViewHolder(EquipmentHolder holder, int position) {
        final EquipmentInfo info = mDatas.get(position);
        holder.tvName.setText(info.getName());
        holder.tvTag.setText(info.getTags());
        holder.tvTime.setText(TimeFormatUtil.getDayTime(info.getUpdateTime()));
        // In check mode the delete button gets no listener, so taps on it do nothing until the row
        // is bound again in normal mode.
        holder.btnDelete.setOnClickListener(isCheckMode ? null : view -> onItemDelete(info, position));
        holder.itemLayout.setOnClickListener(view -> {
            if(isCheckMode){
                info.setChecked(!info.isChecked());
                // The whole list is redrawn so the checkbox shows the new flag.
                notifyDataSetChanged();
            } else {
                onItemClicked(info, position);
            }
        });
        // A disabled item can't be clicked or checked, but its stored checked flag still shows.
        holder.itemLayout.setEnabled(info.isEnable());
        holder.checkBox.setEnabled(info.isEnable());
        holder.checkBox.setChecked(info.isChecked());
        holder.checkBox.setVisibility(isCheckMode ? View.VISIBLE : View.GONE);
        holder.imageArrow.setVisibility(isCheckMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public List<EquipmentInfo> getCheckedEquipments(){
        List<EquipmentInfo> list = new ArrayList<>();
        for(EquipmentInfo info : mDatas){
            // An item must be both checked and enabled. For example, a checked but disabled item
            // is left out.
            if(info.isChecked() && info.isEnable()) list.add(info);
        }
        return list;
    }

    protected abstract void onItemClicked(EquipmentInfo mEquipmentInfo, int position);

    protected abstract void onItemDelete(EquipmentInfo mEquipmentInfo, int position);

    public class EquipmentHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        CheckBox checkBox;
        TextView tvName;
        TextView tvTag;
        TextView tvTime;
        ImageView imageArrow;
        Button btnDelete;

        public EquipmentHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            checkBox = itemView.findViewById(R.id.check_box);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvTime = itemView.findViewById(R.id.tv_time);
            imageArrow = itemView.findViewById(R.id.img_arrow);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
