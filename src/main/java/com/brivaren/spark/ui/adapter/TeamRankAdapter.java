/*
 * Lists task-point arrivals as ranked rows. The rank is the row position plus one, and the reach
 * time is shown as month-day and time.
 */
package com.brivaren.spark.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.TaskPointRankInfo;
import com.brivaren.spark.ui.adapter.base.BaseReuseAdapter;
import com.brivaren.spark.ui.adapter.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TeamRankAdapter extends BaseReuseAdapter<TaskPointRankInfo> {
    SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm:ss");

    public TeamRankAdapter(Context context) {
        super(context);
    }

    @Override
    public void injectData( int position, TaskPointRankInfo rankInfo, ViewHolder holder ) {
        TextView tvRank = holder.getView(R.id.tv_rank);
        ImageView imgv = holder.getView(R.id.imgv);
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        tvRank.setText(Integer.toString(position + 1));
        // Positions 0 to 2, which are ranks 1 to 3, are coloured red; later ranks use a dark
        // colour.
        tvRank.setTextColor(position > 2 ? 0xFF1F1D29 : 0xFFEA3323);
        Glide.with(mContext).load(rankInfo.getUser().getAvatarUrl()).placeholder(R.drawable.default_photo).into(imgv);
        tvName.setText(rankInfo.getUser().getSelfName());
        // The reach time is read as epoch milliseconds, so 0 shows as the epoch start in the
        // device time zone.
        tvTime.setText(fmt.format(new Date(rankInfo.getReachTime())));
    }

    @Override
    public int injectLayoutRes( int position ) {
        return R.layout.item_team_rank;
    }
}
