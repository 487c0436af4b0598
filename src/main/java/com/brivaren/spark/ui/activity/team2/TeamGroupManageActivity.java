package com.brivaren.spark.ui.activity.team2;

import android.app.Activity;

import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.ui.activity.task.TaskChildListActivity;

/**
 * 组群管理: a task's groups are its sub-tasks, which the sub-task list creates and opens.
 */
public class TeamGroupManageActivity {

    public static void toActivityForResult(Activity activity, TaskData taskData) {
        TaskChildListActivity.toActivity(activity, taskData.getMyTaskInfo());
    }
}
