/*
 * Shows team members as name-and-avatar rows in a RecyclerView. Members are appended one at a time
 * through add, which refreshes the whole list. Each bind writes the display name, hides the device
 * icon, and loads the avatar with Glide or shows a default photo when the user has none.
 */
package com.brivaren.spark.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberAdapter extends RecyclerView.Adapter<TeamMemberAdapter.TeamMemberHolder> {
    private List<UserInfo> mDatas = new ArrayList<>();

    public void add(UserInfo userInfo) {
        this.mDatas.add(userInfo);
        this.notifyDataSetChanged();
    }

    @Override
    public TeamMemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_team_member, parent, false);

        TeamMemberHolder holder = new TeamMemberHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TeamMemberHolder holder, int position) {
        UserInfo userInfo = mDatas.get(position);
        holder.tvName.setText(UserInfo.getShowName(userInfo));
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        holder.imgvDevice.setVisibility(View.INVISIBLE);
        if (!StringUtils.isEmpty(userInfo.getAvatar())) {
            Glide.with(holder.itemView.getContext()).load(userInfo.getAvatarUrl()).placeholder(R.drawable.default_photo).into(holder.imgvPhoto);
        } else {
            // Cancelling any earlier Glide load first stops a recycled holder from later showing
            // another member's avatar over the default photo.
            Glide.with(holder.itemView.getContext()).clear(holder.imgvPhoto);
            holder.imgvPhoto.setImageResource(R.drawable.default_photo);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class TeamMemberHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView imgvPhoto;
        public ImageView imgvDevice;

        /**
         * Looks the three views up once per holder, so binding does not search the view tree
         * again.
         */
        public TeamMemberHolder(View view) {
            super(view);
            this.tvName = view.findViewById(R.id.tv_name);
            this.imgvPhoto = view.findViewById(R.id.img_photo);
            this.imgvDevice = view.findViewById(R.id.img_device);
        }
    }
}
