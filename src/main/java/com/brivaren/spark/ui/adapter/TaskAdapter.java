/*
 * RecyclerView adapter for the user's task list. Each row shows the title, role and times, a
 * destination and task points taken from the activity points, and a status label chosen from the
 * start time, the arrival time and the task's finish flags. It also shows a warning badge and, for
 * low levels, child-task links. Each row carries its position in the item view's tag and shares
 * this adapter as its click listener. In edit mode a tap toggles the single checked task id and
 * redraws every row; otherwise it opens TaskActivity. setEditMode only changes the flag, so
 * callers refresh the adapter afterwards.
 */
package com.brivaren.spark.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskPoint;
import com.brivaren.spark.ui.activity.task.TaskChildCreateActivity;
import com.brivaren.spark.ui.activity.task.TaskChildListActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.TaskLevelUtil;
import com.brivaren.spark.util.TimeFormatUtil;

import java.util.Date;
import java.util.List;

/**
 * 描述 ：任务列表适配器
 */
public class TaskAdapter extends RecyclerView.Adapter implements View.OnClickListener {


    private List<MyTaskInfo> mDatas;
    private boolean isEditMode;
    /**
     * The id of the one task selected in edit mode; the empty string means none is selected.
     */
    private String mCheckedTaskId = "";
    public TaskAdapter(List<MyTaskInfo> datas) {
        mDatas = datas;
    }
    /**
     * Status labels and colours are parallel arrays, and setStatusTv uses one index for both, so
     * their entries must keep the same order and length.
     */
    String tvs[] = {"未开始","进行中", "已逾期", "已结束"};
    int colors[] = {0xFFB1AFAF, 0xFF4086F6, 0xFFEA3323, 0xFFB1AFAF};

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onClick reads back the position stored here; it is reset on each bind, so it follows the
        // row as views are reused.
        holder.itemView.setOnClickListener(this::onClick);
        holder.itemView.setTag(position);
        // The cast below needs VH; any other holder type gets only the click handling.
        if (!(holder instanceof VH)) {
            return;
        }
        VH vh = (VH) holder;
        MyTaskInfo item = mDatas.get(position);
        vh.tvTitle.setText(item.getName());
        vh.tvTitle.setSelected(true);
        vh.tvTag.setText(item.getRole());
        vh.tvCreateTime.setText(TimeFormatUtil.getDayTime(item.getLaunchDateTime()));

        vh.tvStartTime.setText("开始时间：" + TimeUtils.date2String(new Date(item.getStartTimeValue()), "yyyy-MM-dd HH:mm"));
        vh.tvEndTime.setText("结束时间：" + TimeUtils.date2String(new Date(item.getEndTimeValue()), "yyyy-MM-dd HH:mm"));
        // Placeholder "--" text is written first and is overwritten below when the points supply a
        // destination or task names.
        vh.tvTasks.setText("任务点：" + "--");
        vh.tvTarget.setText("目的地：" + "--");
        vh.viewVoiceTag.setVisibility(item.isVoiceTag() ? View.VISIBLE : View.INVISIBLE);
        StringBuilder sbTasks = new StringBuilder();
        // A level-0 point sets the destination, and points of any other level are appended to the
        // task list. For example, A (level 0), B (level 1) and C (level 2) give destination A and
        // tasks "B,C". With several level-0 points, the last one wins.
        for(TaskPoint point : item.getActivityPoints()) {
            if (point.getLevel() == 0) {
                vh.tvTarget.setText("目的地：" + point.getName());
                continue;
            }
            // A comma goes before every name except the first, since the builder is empty only
            // before the first append.
            if (!TextUtils.isEmpty(sbTasks)) {
                sbTasks.append(",");
            }
            sbTasks.append(point.getName());
        }
        // The destination line is hidden only when there are no points at all; points without a
        // level-0 entry leave it visible showing "--".
        if (item.getActivityPoints().size() == 0) {
            vh.tvTarget.setVisibility(View.GONE);
        } else {
            vh.tvTarget.setVisibility(View.VISIBLE);
        }
        vh.tvTasks.setText("任务点：" + sbTasks.toString());
        // The task line is hidden when no point other than level 0 was found.
        vh.tvTasks.setVisibility(TextUtils.isEmpty(sbTasks) ? View.GONE : View.VISIBLE);
        //是否开始
        boolean beginned = CommonUtils.parseDateTime(item.getStartTime()) <= System.currentTimeMillis();
        boolean arrived = item.getUserArriveTime() != null;
        boolean canceled = item.isFinished();
        boolean finished = item.isDissolutioned();
        // Precedence: an arrival time shows index 3 first. Otherwise: not yet started gives 0,
        // started with isFinished and isDissolutioned both false gives 1, and anything left gives 3.
        if (arrived) {
            setStatusTv(vh.tvStatus, 3);
        } else if (!beginned) {
            setStatusTv(vh.tvStatus, 0);
        } else if (beginned && !canceled && !finished) {
            setStatusTv(vh.tvStatus, 1);
        } else if (finished || canceled) {

            setStatusTv(vh.tvStatus, 3);
        }
        // In edit mode the status is made INVISIBLE, which keeps its space, while the check box
        // appears; outside edit mode the check box is GONE.
        if (isEditMode) {
            vh.tvStatus.setVisibility(View.INVISIBLE);
            vh.checkBox.setVisibility(View.VISIBLE);
        } else {
            vh.tvStatus.setVisibility(View.VISIBLE);
            vh.checkBox.setVisibility(View.GONE);
        }
        // Every row is checked or unchecked on each bind, so after a selection change
        // notifyDataSetChanged also clears the previous row's box.
        vh.checkBox.setChecked(mCheckedTaskId.equals(item.getId()));


       // A non-empty warning status switches the row to the medical rescue label and the warning
       // icon. Both branches set the icon, so reused rows don't keep the wrong one.
       if(!TextUtils.isEmpty(item.getEarlyWarningStatus())){

           vh.tvWarningType.setVisibility(View.VISIBLE);
           vh.tvWarningType.setText("医疗救援");
           vh.imgv.setImageResource(R.drawable.icon_his_pre_warning);
       }else {

           vh.tvWarningType.setVisibility(View.GONE);
           vh.imgv.setImageResource(R.drawable.icon_task_image);

       }

        TaskLevelUtil.setLevelTextView(vh.tvLevel, item.getLevel());
        vh.tvChildTaskList.setOnClickListener(v -> TaskChildListActivity.toActivity(v.getContext(), item));
        vh.tvAddChildTask.setOnClickListener(v -> TaskChildCreateActivity.toActivity(v.getContext(), item));
        // Child-task links and the divider show only for levels below 2: level 0 or 1 shows all
        // three, and level 2 or above hides them.
        int visibility = item.getLevel() < 2 ? View.VISIBLE : View.GONE;
        vh.tvAddChildTask.setVisibility(visibility);
        vh.tvChildTaskList.setVisibility(visibility);
        vh.viewDivider.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        if (isEditMode) {
            // Tapping the selected task clears the selection, and tapping any other task replaces
            // it, so at most one task is checked.
            if (mDatas.get(pos).getId().equals(mCheckedTaskId)) {
                mCheckedTaskId = "";
            } else {
                mCheckedTaskId = mDatas.get(pos).getId();
            }
            // The whole list is redrawn so both the old and the new row update their check boxes.
            notifyDataSetChanged();
        } else {
            // Outside edit mode, opens the task screen with the task's id, name and voice-tag
            // flag.
            TaskActivity.toActivity(v.getContext(), mDatas.get(pos).getId(),
                    mDatas.get(pos).getName(), mDatas.get(pos).isVoiceTag());
        }
    }

    /**
     * i must be 0 to 3, the shared index range of tvs and colors.
     */
    private void setStatusTv(TextView tv, int i) {
        tv.setText(tvs[i]);
        tv.setTextColor(colors[i]);
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * 获取选中的任务id
     */
    public String getCheckedTaskId() {
        // Returns the empty string when nothing is selected.
        return mCheckedTaskId;
    }

    /**
     * The fields are package-private because TaskAdapter$VH_ViewBinding assigns them directly.
     */
    class VH extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_tag)
        TextView tvTag;
        @BindView(R.id.tv_create_time)
        TextView tvCreateTime;
        @BindView(R.id.tv_target)
        TextView tvTarget;
        @BindView(R.id.tv_tasks)
        TextView tvTasks;
        @BindView(R.id.tv_start_time)
        TextView tvStartTime;
        @BindView(R.id.tv_end_time)
        TextView tvEndTime;
        @BindView(R.id.tv_status)
        TextView tvStatus;
        @BindView(R.id.view_voice_tag)
        View viewVoiceTag;
        @BindView(R.id.check_box)
        CheckBox checkBox;
        @BindView(R.id.tv_warning_type)
        TextView tvWarningType;
        @BindView(R.id.tv_level)
        TextView tvLevel;
        @BindView(R.id.tv_child_task_list)
        TextView tvChildTaskList;
        @BindView(R.id.tv_add_child_task)
        TextView tvAddChildTask;
        @BindView(R.id.view_divider)
        View viewDivider;
        @BindView(R.id.imgv)
        ImageView imgv;

        VH(View convertView) {
            super(convertView);
            // Fills the @BindView fields from convertView; a missing or wrongly typed view makes
            // this throw when the holder is created.
            ButterKnife.bind(this, convertView);
        }
    }

}
