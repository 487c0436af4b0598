package com.brivaren.spark.util;

import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.brivaren.spark.pojo.TaskListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The task map's sub-task list (a drawer): one check box a task, indented by its level below the
 * user's own task. Checking a task shows its points on the map, unchecking hides them; its
 * sub-tasks follow it, so the listener gets the ids of the task and of all below it.
 */
public class TaskSubLayoutHelper {

    public interface OnSubTaskShowListener {
        void onSubTaskShow(boolean isShow, String subTaskIds);
    }

    private final LinearLayout mLayout;
    private final List<TaskListInfo> mTasks = new ArrayList<>();
    private OnSubTaskShowListener mListener;
    private int mTopLevel;
    private boolean mFollowing;

    public TaskSubLayoutHelper(LinearLayout layout) {
        mLayout = layout;
    }

    public void setListener(OnSubTaskShowListener listener) {
        mListener = listener;
    }

    /** Lists the tasks afresh, all unchecked; level is the user's own task's level. */
    public void initSubTask(List<TaskListInfo> tasks, int level) {
        mTopLevel = level;
        mTasks.clear();
        mLayout.removeAllViews();
        for (TaskListInfo task : tasks) {
            addSubTask(task);
        }
    }

    public void addSubTask(TaskListInfo task) {
        if (indexOf(task.getId()) >= 0) {
            updateSubTask(task);
            return;
        }
        mTasks.add(task);
        CheckBox row = new CheckBox(mLayout.getContext());
        row.setTag(task.getId());
        bind(row, task);
        row.setOnCheckedChangeListener(this::onRowChecked);
        mLayout.addView(row);
    }

    public void removeSubTask(TaskListInfo task) {
        int index = indexOf(task.getId());
        if (index >= 0) {
            mTasks.remove(index);
            mLayout.removeViewAt(index);
        }
    }

    public void updateSubTask(TaskListInfo task) {
        int index = indexOf(task.getId());
        if (index >= 0) {
            mTasks.set(index, task);
            bind((CheckBox) mLayout.getChildAt(index), task);
        }
    }

    /** Checks or unchecks the task's row, which shows or hides it (and its sub-tasks). */
    public void displaySubtask(TaskListInfo task, boolean show) {
        int index = indexOf(task.getId());
        if (index >= 0) {
            CheckBox row = (CheckBox) mLayout.getChildAt(index);
            if (row.isChecked() == show) {
                onRowChecked(row, show);
            } else {
                row.setChecked(show);
            }
        }
    }

    private void bind(CheckBox row, TaskListInfo task) {
        row.setText(task.getName());
        int indent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                mLayout.getResources().getDisplayMetrics());
        row.setPadding(indent * Math.max(0, task.getLevel() - mTopLevel), row.getPaddingTop(),
                row.getPaddingRight(), row.getPaddingBottom());
    }

    private void onRowChecked(CompoundButton row, boolean checked) {
        if (mFollowing) {
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add((String) row.getTag());
        // the tasks below follow: children are those whose parent is already in the list
        mFollowing = true;
        for (int i = 0; i < ids.size(); i++) {
            for (int j = 0; j < mTasks.size(); j++) {
                TaskListInfo task = mTasks.get(j);
                if (task.getParentId() != null && task.getParentId().equals(ids.get(i)) && !ids.contains(task.getId())) {
                    ids.add(task.getId());
                    ((CheckBox) mLayout.getChildAt(j)).setChecked(checked);
                }
            }
        }
        mFollowing = false;
        if (mListener != null) {
            mListener.onSubTaskShow(checked, TextUtils.join(",", ids));
        }
    }

    private int indexOf(String id) {
        for (int i = 0; i < mTasks.size(); i++) {
            if (mTasks.get(i).getId() != null && mTasks.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
