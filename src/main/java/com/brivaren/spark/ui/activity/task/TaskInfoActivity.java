/*
 * Shows a task's information in a TaskInfoFragment and reacts when the current user is removed
 * from the task. The launchers pass the task through a static field, and getTaskData exposes that
 * field to other code. After adding the fragment, the activity registers with EventBus, and it
 * unregisters in onDestroy.
 */
package com.brivaren.spark.ui.activity.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivaren.spark.R;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.Action;
import com.brivaren.spark.pojo.msg.TaskUserMsg;
import com.brivaren.spark.ui.activity.MainActivity;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.fragment.TaskInfoFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskInfoActivity extends BaseTitleActivity {

    /**
     * Set before each launch and never cleared here, so it holds the task opened most recently.
     */
    private static TaskData taskData;

    public static void toActivity(Context context, TaskData taskData) {
        TaskInfoActivity.taskData = taskData;
        Intent intent = new Intent(context, TaskInfoActivity.class);
        context.startActivity(intent);
    }

    public static TaskData getTaskData() {
        return taskData;
    }

    public static void toActivityForResult(Activity activity, TaskData taskData) {
        TaskInfoActivity.taskData = taskData;
        Intent intent = new Intent(activity, TaskInfoActivity.class);
        // Request code 5 is the value the calling activity's onActivityResult receives for this
        // screen.
        activity.startActivityForResult(intent, 5);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen restored after the process was killed has lost the task, so it closes.
        if (taskData == null) {
            finish();
            return;
        }
        setTitleText("任务信息");
        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            FragmentManager fragmentManger = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManger.beginTransaction();
            transaction.add(R.id.container, new TaskInfoFragment(taskData));
            transaction.commit();
        }
        // Registration comes after the early finish above, so a screen without a task never
        // receives events.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onHandleUserMsg(TaskUserMsg msg) {
        // Only a deletion whose user reports isSelf opens the dialog; deletions of other members
        // are ignored.
        if (msg.action == Action.DEL && msg.user.isSelf()) {
            CommonDialog.newBuilder(this)
                    .title("提示")
                    .content("您已被管理员移出任务").sureBtn("确定", v -> {
                        Intent intent = new Intent(this, MainActivity.class);
                        // CLEAR_TOP returns to MainActivity when it is already in the task,
                        // finishing the screens above it, this one included.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    })
                    .cancelAble(false)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_task_info;
    }
}
