/*
 * Shows the user's own tracks as rows with a name, a start time and a delete button. Callers fill
 * the list from getDatas and then notify the adapter. Row taps and delete taps go to the abstract
 * onClickItem and onDeleteTrack.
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

import com.brivaren.spark.R;
import com.brivaren.spark.pojo.TrackItemInfo2;

import java.util.ArrayList;
import java.util.List;

public abstract class MyTrackAdapter extends RecyclerView.Adapter<MyTrackAdapter.VH> {


    List<TrackItemInfo2> datas = new ArrayList<>();


    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Rows are inflated from the parent's context, so the adapter needs no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_track, parent, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        TrackItemInfo2 trackItemInfo = datas.get(position);

        // A missing start time shows as empty text; any other value is shown exactly as stored,
        // without reformatting.
        String recordTime = trackItemInfo.getBeginRecordTime() != null ? trackItemInfo.getBeginRecordTime() : "";
        trackItemInfo.getBeginRecordTime();

        holder.tvTitle.setText(trackItemInfo.getName());
        holder.tvDate.setText(recordTime);

        // Each callback receives the item and its position as bound, and the subclass decides how
        // the list changes.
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
     * Returns the live list, so callers change the adapter's contents through it and must notify
     * the adapter afterwards.
     */
    public List<TrackItemInfo2> getDatas() {
        return datas;
    }

    public class VH extends RecyclerView.ViewHolder {
        ImageView imgv;
        TextView tvTitle;
        TextView tvDate;
        Button btnDelete;
        View layoutContent;

        public VH(@NonNull View itemView) {
            super(itemView);
            imgv = itemView.findViewById(R.id.img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            layoutContent = itemView.findViewById(R.id.layout_content);
        }
    }

}
