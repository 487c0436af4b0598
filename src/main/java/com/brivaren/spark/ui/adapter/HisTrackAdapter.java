/*
 * Shows a history of tracks, each row with a title, a date, a colored type flag, the owner's
 * avatar and name, and a delete button. Callers fill the list returned by getDatas and notify the
 * adapter themselves. Row taps and delete taps go to the abstract onClickItem and onDeleteTrack.
 */
package com.brivaren.spark.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.pojo.TrackItemInfo2;

import java.util.ArrayList;
import java.util.List;

public abstract class HisTrackAdapter extends RecyclerView.Adapter<HisTrackAdapter.VH> {


    List<TrackItemInfo2> datas = new ArrayList<>();

    /**
     * Type 0 gets the orange background and text color; every other type, known or not, gets the
     * blue ones.
     */
    private void setFlagViewStyle(TextView flagView, int type) {
        flagView.setBackgroundResource(type == 0 ? R.drawable.shape_flag_orange_bg : R.drawable.shape_flag_blue_bg);
        flagView.setTextColor(type == 0 ? 0xfff49890 : 0xffa3b1fa);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_his_track, parent, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        TrackItemInfo2 trackItemInfo = datas.get(position);
        holder.tvTitle.setText(trackItemInfo.getActivityId());

        // Shows only the text before the first space, so "A B" shows "A". An empty finish time or
        // one without a space leaves the date view empty.
        holder.tvDate.setText("");
        if (!StringUtils.isEmpty(trackItemInfo.getFinishRecordTime())) {
            if (trackItemInfo.getFinishRecordTime().contains(" ")) {
                int i = trackItemInfo.getFinishRecordTime().indexOf(" ");
                holder.tvDate.setText(trackItemInfo.getFinishRecordTime().substring(0, i));
            }

        }
        Glide.with(holder.itemView.getContext()).load("https://p1.ssl.qhmsg.com/t01a619dfd0ebebf79c.jpg").into(holder.imgv);

        // getType must hold a decimal integer, because Integer.valueOf throws
        // NumberFormatException otherwise, for example on null or an empty string.
        int type = Integer.valueOf(trackItemInfo.getType());
        setFlagViewStyle(holder.tvFlag, type);
        // The label starts as the fallback for any type other than 0 or 1, so types 2 and 5 both
        // show this text, while 0 and 1 get their own labels.
        String flag = "救援轨迹";
        if (type == 0) {
            flag = "成员轨迹";
        } else if (type == 1) {
            flag = "围观轨迹";
        }
        holder.tvFlag.setText(flag);

        // getUserData must not be null. The avatar path goes through HttpConstants.imgUrl, and the
        // default photo shows while the image loads.
        Glide.with(holder.itemView.getContext())
                .load(HttpConstants.imgUrl((trackItemInfo.getUserData().getAvatar())))
                .placeholder(R.drawable.default_photo)
                .into(holder.imgvPhoto);
        holder.tvName.setText(trackItemInfo.getUserData().getName());

        // Both callbacks get the bound item and its position, and the subclass decides what
        // removal or navigation follows.
        holder.btnDelete.setOnClickListener(v -> onDeleteTrack(trackItemInfo, position));
        holder.layoutContent.setOnClickListener(v -> onClickItem(trackItemInfo, position));
    }

    public abstract void onClickItem(TrackItemInfo2 trackItemInfo, int position);

    public abstract void onDeleteTrack(TrackItemInfo2 trackItemInfo, int position);

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Returns the live list, not a copy, so adding to it changes what the adapter shows once it is
     * notified.
     */
    public List<TrackItemInfo2> getDatas() {
        return datas;
    }

    public class VH extends RecyclerView.ViewHolder {
        ImageView imgv;
        TextView tvTitle;
        TextView tvDate;
        TextView tvFlag;
        ImageView imgvPhoto;
        TextView tvName;
        Button btnDelete;
        View layoutContent;

        public VH(@NonNull View itemView) {
            super(itemView);
            imgv = itemView.findViewById(R.id.img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvFlag = itemView.findViewById(R.id.tv_flag);
            imgvPhoto = itemView.findViewById(R.id.img_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            layoutContent = itemView.findViewById(R.id.layout_content);
        }
    }

}
