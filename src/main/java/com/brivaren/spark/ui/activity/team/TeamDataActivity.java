package com.brivaren.spark.ui.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.spark.R;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.TeamDataAdapter;

/**
 * Per-member track statistics of the running task. Like the settings screen, its TaskData comes
 * through a static field set by toActivity.
 */
public class TeamDataActivity extends BaseTitleActivity {

    private static TaskData taskData;

    public static void toActivity(Context context, TaskData data) {
        taskData = data;
        context.startActivity(new Intent(context, TeamDataActivity.class));
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_team_data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("任务数据");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TeamDataAdapter adapter = new TeamDataAdapter(taskData);
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() == 0) {
            showNotData();
        }
    }
}
