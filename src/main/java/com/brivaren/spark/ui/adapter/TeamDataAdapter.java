/*
 * Shows one row of track statistics per task member, built once in the constructor from a TaskData
 * snapshot. The constructor filters the user map into Bean pairs of user and track summary. It
 * then sorts them with the current user first and the rest by display name. onBindViewHolder
 * formats distance, times, speeds, altitude, radio frequency, data source and last update time
 * into a VH whose views are bound by id. Nothing in this class changes the list after
 * construction.
 */
package com.brivaren.spark.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TeamDataAdapter extends RecyclerView.Adapter {

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<Bean> list = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_data, parent, false);
        return new VH(view);
    }

    @SuppressLint( "SetTextI18n" )
    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {
        VH vh = (VH) holder;

        Bean bean = list.get(position);
        UserInfo user = bean.user;
        TrackSummaryInfo summaryInfo = bean.summaryInfo;

        Glide.with(holder.itemView.getContext()).load(HttpConstants.imgUrl(user.getAvatar())).placeholder(R.drawable.default_photo).into(vh.imgv);
        vh.tvName.setText(bean.user.getSelfName());
        // Distance is divided by 1000 and shown with two decimals, so 12345 shows as 12.35.
        vh.tvDistance.setText(String.format("%.2f", summaryInfo.getDistance() / 1000.0));
        vh.tvTime.setText(formatTime(summaryInfo.getTime()));
        // Speeds are scaled by 3.6, the metres-per-second to kilometres-per-hour factor, so 5
        // shows as 18.00.
        vh.tvSpeed.setText(String.format("%.2f", summaryInfo.getSpeed() * 3.6f));
        vh.tvMaxSpeed.setText(String.format("%.2f", summaryInfo.getMaxSpeed() * 3.6f));
        // A zero time shows 0.00 instead of dividing by zero. Otherwise the average is distance
        // over time, scaled by 3.6.
        if ( summaryInfo.getTime() == 0 ) {
            vh.tvAvgSpeed.setText("0.00");
        } else {
            vh.tvAvgSpeed.setText(String.format("%.2f", (summaryInfo.getDistance() / (summaryInfo.getTime()) * 3.6f)));
        }
        vh.tvSumAltitude.setText(String.format("%.0f", summaryInfo.getSumAltitude()));
        // Frequency shows -- unless the user has a bound device with device info and a non-empty
        // frequency.
        if ( !user.isBindDevice() || user.getDeviceInfo() == null || StringUtils.isEmpty(user.getDeviceInfo().getTransmitFrequency()) ) {
            vh.tvFreq.setText("--");
        } else {
            vh.tvFreq.setText(user.getDeviceInfo().getTransmitFrequency() + "MHz");
        }
        // Codes 1, 2 and 3 each pick a source label, and any other code falls back to the same
        // label as 1.
        int ds = summaryInfo.getDataSource();
        if ( ds == 1 ) {
            vh.tvSource.setText("高德地图");
        } else if ( ds == 2 ) {
            vh.tvSource.setText("DP81000对讲机");
        } else if ( ds == 3 ) {
            vh.tvSource.setText("高德地图/DP81000对讲机");
        } else {
            vh.tvSource.setText("高德地图");
        }
        // A zero timestamp leaves the date blank instead of formatting the epoch start.
        if ( summaryInfo.getLastUpdateTime() == 0 ) {
            vh.tvDate.setText("");
        } else {
            String date = format.format(new Date(summaryInfo.getLastUpdateTime()));
            vh.tvDate.setText(date);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public TeamDataAdapter( TaskData taskData ) {
        // A null TaskData leaves the list empty, so the adapter shows no rows.
        if ( taskData == null ) {
            return;
        }

        Collection<TaskUser> values = taskData.getUserInfoMap().values();
        for ( TaskUser value : values ) {
            // Only users who joined the task, are task members and have a track summary get a row.
            if ( !value.isJoinTask() || value.getTrackSummary() == null || !value.isTaskMember() ) {
                continue;
            }
            Bean b = new Bean();
            b.user = value;
            b.summaryInfo = value.getTrackSummary();
            list.add(b);
        }

        // The current user sorts before everyone else. The others are ordered by display name with
        // String.compareTo, so the order is case-sensitive.
        Collections.sort(list, ( o1, o2 ) -> {
            if ( o1.user.isSelf() ) {
                return -1;
            }
            if ( o2.user.isSelf() ) {
                return 1;
            }
            return UserInfo.getShowName(o1.user).compareTo(UserInfo.getShowName(o2.user));
        });

    }

    class Bean {
        UserInfo user;
        TrackSummaryInfo summaryInfo;
    }

    /**
     * Splits the value as whole seconds, so 3725 gives 01:02:05. Hours are not wrapped, so 90000
     * gives 25:00:00.
     */
    private String formatTime( long millis ) {
        int hours = (int) (millis / 3600);
        int minutes = (int) ((millis % 3600) / 60);
        int remainingSeconds = (int) (millis % 60);
        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

    static class VH extends RecyclerView.ViewHolder {
        @BindView(R.id.imgv)
        ImageView imgv;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.tv_distance)
        TextView tvDistance;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_speed)
        TextView tvSpeed;
        @BindView(R.id.tv_max_speed)
        TextView tvMaxSpeed;
        @BindView(R.id.tv_avg_speed)
        TextView tvAvgSpeed;
        @BindView(R.id.tv_sum_altitude)
        TextView tvSumAltitude;
        @BindView(R.id.tv_freq)
        TextView tvFreq;
        @BindView(R.id.tv_source)
        TextView tvSource;

        VH( View view ) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
