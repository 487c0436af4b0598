/*
 * Shows team members in a RecyclerView, followed by up to two action rows. getItemCount adds
 * editMode to the member count, and getItemViewType sends positions inside the member list to the
 * VH1 member row and the rest to the VH2 action row. onBindViewHolder fills each kind. Every
 * clickable view shares the one listener from setClickListener, and its tag tells the listener
 * which row or user was hit.
 */
package com.brivaren.spark.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.view.CircleImageView;

import java.util.List;

public class TeamUserAdapter extends RecyclerView.Adapter {

    /**
     * Backing member list, kept as passed in; its size decides where the action rows start.
     */
    List<UserInfo> list;
    TaskData mTaskData;
    int role;
    private View.OnClickListener clickListener;

    //    列表末尾追加的操作项数量（0~2）
    int editMode = 0;

    /**
     * Reads the current user's role from taskData at once, so taskData and its getMyUser result
     * must not be null.
     */
    public TeamUserAdapter(List list, TaskData taskData) {
        this.list = list;
        mTaskData = taskData;
        role = mTaskData.getMyUser().getUserRole();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team_user, viewGroup, false);
            return new VH1(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_team_user_action, viewGroup, false);
            return new VH2(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof VH1) {
            VH1 holder = (VH1) viewHolder;
            // The delete icon carries the row position as its tag but stays hidden in every member
            // row.
            holder.imgvDelete.setOnClickListener(clickListener);
            holder.imgvDelete.setTag(i);
            holder.imgvDelete.setVisibility(View.GONE);

            UserInfo userInfo = list.get(i);
            Glide.with(viewHolder.itemView.getContext()).load(userInfo.getAvatarUrl()).placeholder(R.drawable.default_photo).into(holder.imgv);
            holder.imgvTag.setImageResource(userInfo.isBindDevice() ? R.drawable.icon_tag_device : R.drawable.icon_tag_phone);
            holder.tvName.setText(userInfo.getSelfName());

            int userRole = userInfo.getUserRole();
            if (userRole == UserInfo.ROLE_CREATER) {
                holder.tvRole.setText("创建者");
                holder.tvRole.setVisibility(View.VISIBLE);
            } else {
                if (userRole == UserInfo.ROLE_MANAGER) {
                    holder.tvRole.setText("领队");
                    holder.tvRole.setVisibility(View.VISIBLE);
                } else {
                    if (userRole == UserInfo.ROLE_RECURER) {
                        holder.tvRole.setText("守护者");
                        holder.tvRole.setVisibility(View.VISIBLE);
                    } else {
                        if (userRole == UserInfo.ROLE_ONLOOKER) {
                            holder.tvRole.setText("关注者");
                            holder.tvRole.setVisibility(View.VISIBLE);
                        } else {
                            if (userRole == UserInfo.ROLE_MEMBER) {
                                holder.tvRole.setText("参与者");
                                holder.tvRole.setVisibility(View.VISIBLE);
                            } else {
                                // Any role outside the five known ones hides the label but keeps
                                // its space in the layout.
                                holder.tvRole.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
            holder.imgv.setOnClickListener(clickListener);
            // The avatar's tag is the bound UserInfo, so the shared listener can tell which member
            // was tapped.
            holder.imgv.setTag(userInfo);
        } else {
            VH2 holder = (VH2) viewHolder;
            holder.imgvAdd.setOnClickListener(clickListener);
            holder.imgvDel.setOnClickListener(clickListener);
            // Each action row holds both icons but shows only one: position list.size() is the add
            // row and list.size()+1 is the delete row. With 3 members and editMode 2, position 3
            // shows add and position 4 shows delete.
            holder.imgvAdd.setVisibility(this.list.size() == i ? View.VISIBLE : View.GONE);

            holder.imgvDel.setVisibility(this.list.size() == i - 1 ? View.VISIBLE : View.GONE);
            // The delete row is hidden again when there are no members, or when the only member
            // has the id of SparkApplication.getUserInfo().
            if (list.isEmpty() || (list.size() == 1 && list.get(0).getId().equals(SparkApplication.getUserInfo().getId())))
                holder.imgvDel.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Member rows plus editMode action rows; for example, 3 members in mode 1 give 4 rows.
        return list.size() + editMode;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < list.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Values outside 0 to 2 fall back to 0, so 3 or -1 removes both action rows. The full refresh
     * rebinds every row so the add and delete visibility follows.
     */
    public void setEditMode(int mode) {
        editMode = mode < 0 || mode > 2 ? 0 : mode;
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call get the new listener, so set it before the list is shown.
     */
    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    static class VH1 extends RecyclerView.ViewHolder {
        @BindView(R.id.imgv)
        CircleImageView imgv;
        @BindView(R.id.imgv_tag)
        ImageView imgvTag;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.imgv_delete)
        ImageView imgvDelete;
        @BindView(R.id.tv_role)
        TextView tvRole;

        /**
         * ButterKnife.bind fills the annotated fields from itemView through
         * TeamUserAdapter$VH1_ViewBinding.
         */
        VH1(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class VH2 extends RecyclerView.ViewHolder {
        @BindView(R.id.imgv_add)
        ImageView imgvAdd;
        @BindView(R.id.imgv_del)
        ImageView imgvDel;

        public VH2(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
