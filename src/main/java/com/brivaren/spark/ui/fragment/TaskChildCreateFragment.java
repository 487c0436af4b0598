/*
 * Extends the task creation form so that the new task is created under a parent task. When it is
 * built with a top task, the form copies that task's start and end times and locks them, and uses
 * its name and id as the parent. Without a top task, the user picks a parent in
 * TaskChildListActivity, and its result fills mParentTaskId and the name shown on screen. confirm
 * stops while no parent name is shown, and createTask adds mParentTaskId to the request before
 * handing it to the base class.
 */
package com.brivaren.spark.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.request.TaskCreateRequest;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.ui.activity.task.TaskChildListActivity;

import java.util.Date;

public class TaskChildCreateFragment extends TaskCreateFragment {
    /**
     * Null when the no-argument constructor is used; in that case the user must choose the parent.
     */
    private final MyTaskInfo mTopTask;
    TextView tvParentTaskName;

    private String mParentTaskId;
    private ActivityResultLauncher<Intent> resultLauncher;

    public TaskChildCreateFragment(MyTaskInfo task) {
        this.mTopTask = task;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, and that path leaves
     * mTopTask null.
     */
    public TaskChildCreateFragment() {
        this(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ll_parent_task_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_parent_task_editor).setOnClickListener(v -> {
            // resultLauncher is assigned below in this same method, before any click can run this
            // listener.
            TaskChildListActivity.toActivityForResult(requireContext(), resultLauncher, mTopTask);
        });
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            // Only an OK result is read, taking the task_id and task_name extras.
            if (result.getResultCode() == Activity.RESULT_OK) {
                mParentTaskId = data.getStringExtra("task_id");
                String taskName = data.getStringExtra("task_name");
                tvParentTaskName.setText(taskName);
            }
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvParentTaskName = view.findViewById(R.id.tv_parent_task_name);
        if (mTopTask != null) {
            // 沿用上级任务的时间，不允许修改
            tvStartTime.setEnabled(false);
            tvEndTime.setEnabled(false);
            // Epoch-millisecond times from the top task are shown as "yyyy-MM-dd HH:mm".
            tvStartTime.setText(TimeUtils.date2String(new Date(mTopTask.getStartTimeValue()), "yyyy-MM-dd HH:mm"));
            tvEndTime.setText(TimeUtils.date2String(new Date(mTopTask.getEndTimeValue()), "yyyy-MM-dd HH:mm"));

            tvParentTaskName.setText(mTopTask.getName());
            mParentTaskId = mTopTask.getId();
            // From level 1 up, the editor is hidden, so the given parent cannot be replaced.
            if (mTopTask.getLevel() >= 1) {
                tvParentTaskeditor.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void confirm() {
        // The check looks at the displayed parent name rather than mParentTaskId.
        if (tvParentTaskName.getText().toString().isEmpty()) {
            ToastUtils.showToast("请选择上级任务");
            return;
        }
        super.confirm();
    }

    @Override
    protected void createTask(TaskCreateRequest request) {
        // The parent id is set only when both the request and the id exist; otherwise the request
        // is passed through unchanged.
        if (request != null && mParentTaskId != null) {
            request.setParentId(mParentTaskId);
        }
        super.createTask(request);
    }
}
