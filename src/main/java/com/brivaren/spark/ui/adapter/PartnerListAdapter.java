/*
 * Lists partners, either in an edit mode for picking them or in a plain mode that opens a
 * partner's profile. In edit mode, row taps go through clickItem, which either toggles each
 * partner or moves a single selection, then redraws everything. getCheckedPartners reads the
 * result from the same partner objects. The adapter works directly on the list passed in.
 */
package com.brivaren.spark.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.ui.activity.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class PartnerListAdapter extends RecyclerView.Adapter<PartnerListAdapter.PartnerHolder> {

    private List<PartnerInfo> mDatas;
    private boolean isEditMode;
    private boolean isSingleChoice;
    /**
     * The partner picked in single-choice mode, or null if none is picked; it is compared by
     * identity, not equals.
     */
    private PartnerInfo seletedItem;

    public PartnerListAdapter(List<PartnerInfo> datas, boolean editMode, boolean singleChoice){
        mDatas = datas;
        isEditMode = editMode;
        isSingleChoice = singleChoice;
    }

    @Override
    public PartnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_partner_list, parent, false);
        return new PartnerHolder(view);
    }

    @Override
    public void onBindViewHolder(PartnerHolder holder, int position) {
        final PartnerInfo info = mDatas.get(position);
        holder.tvName.setText(PartnerInfo.getShowName(info));
        Glide.with(holder.itemView.getContext()).load(info.getAvatar())
                .placeholder(R.drawable.default_photo).into(holder.imgPhoto);
        if(isEditMode) {
            // Disabled partners can't be tapped or checked, though their stored checked flag still
            // shows.
            holder.itemLayout.setEnabled(info.isEnable());
            holder.checkBox.setEnabled(info.isEnable());
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(info.isChecked());
            holder.itemLayout.setOnClickListener(view -> clickItem(position));
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Outside edit mode the checked flags are neither shown nor changed by taps.
            holder.itemLayout.setOnClickListener(view -> UserInfoActivity.toActivity(view.getContext(), info));
        }
    }

    private void clickItem(int position) {
        PartnerInfo partnerInfo = mDatas.get(position);
        if (isSingleChoice) {
            // Example: a tap on A checks A; a tap on B unchecks A and checks B; a second tap on B
            // unchecks it and leaves nothing picked.
            if (seletedItem == partnerInfo) {
                seletedItem.setChecked(false);
                seletedItem = null;
            } else {
                if (seletedItem != null) {
                    seletedItem.setChecked(false);
                    seletedItem = partnerInfo;
                    seletedItem.setChecked(true);
                } else {
                    seletedItem = partnerInfo;
                    seletedItem.setChecked(true);

                }
            }
        } else {
            // In multi-choice mode each tap just flips that partner's flag.
            partnerInfo.setChecked(!partnerInfo.isChecked());
        }
        // All rows are redrawn because a single-choice tap can also change another row's checkbox.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<PartnerInfo> getDatas(){
        return mDatas;
    }

    /**
     * Only partners that are both checked and enabled count, so a disabled partner stays out even
     * if its flag is set.
     */
    public List<PartnerInfo> getCheckedPartners(){
        List<PartnerInfo> list = new ArrayList<>();
        for(PartnerInfo info : mDatas){
            if(info.isChecked() && info.isEnable()){
                list.add(info);
            }
        }
        return list;
    }

    public class PartnerHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public CheckBox checkBox;
        public TextView tvName;
        public ImageView imgPhoto;

        public PartnerHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            checkBox = itemView.findViewById(R.id.check_box);
            tvName = itemView.findViewById(R.id.partner_name);
            imgPhoto = itemView.findViewById(R.id.partner_photo);
        }
    }
}
