/*
 * Shows the user's tasks in a pull-to-refresh list and offers two buttons that open
 * TaskCreateActivity. requestTaskList posts one fixed request for the first 100 tasks and parses
 * the JSON into TaskListResult. On success it refills mTaskList in place, publishes a copy to
 * Global.taskInfoList and shows the empty view when there are no tasks. It is called from onResume
 * and from the pull-down gesture; the refresh spinner is finished whether the request succeeds or
 * fails.
 */
package com.brivaren.spark.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.R;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.base.BaseListRequest;
import com.brivaren.spark.manage.Global;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.result.TaskListResult;
import com.brivaren.spark.ui.activity.task.TaskCreateActivity;
import com.brivaren.spark.ui.adapter.TaskAdapter;
import com.brivaren.spark.ui.fragment.base.BaseFragment;
import com.brivaren.spark.ui.view.EmptyView;
import com.brivaren.spark.util.RxHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's task tab: the user's tasks from api/activity/getlist, and the buttons that open the
 * start and join forms. The list is reloaded on every resume, so a task started or joined
 * meanwhile shows on return.
 */
public class TaskFragment extends BaseFragment {

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    EmptyView emptyView;

    TaskAdapter mTaskAdapter;
    /**
     * The adapter holds this same list object, so results are cleared and refilled into it rather
     * than assigned, and then the adapter is notified.
     */
    List<MyTaskInfo> mTaskList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);

        mTaskAdapter = new TaskAdapter(mTaskList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mTaskAdapter);

        // TaskCreateActivity's pages: 0 starts a task, 1 joins one.
        view.findViewById(R.id.btn_task_create).setOnClickListener(v -> TaskCreateActivity.toActivity(getContext(), 0));
        view.findViewById(R.id.btn_task_join).setOnClickListener(v -> TaskCreateActivity.toActivity(getContext(), 1));

        // Load-more is off; each refresh asks for the first page again.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(layout -> requestTaskList());
    }

    @Override
    public void onResume() {
        super.onResume();
        requestTaskList();
    }

    private void requestTaskList() {
        BaseListRequest request = new BaseListRequest();
        request.setSorting("");
        // Always the first page: skip 0, at most 100 items. Tasks beyond the first 100 are not
        // listed here.
        request.setSkipCount(0);
        request.setMaxResultCount(100);
        OkHttpManager.get().post("api/activity/getlist", new RequestObject(request))
                .map(s -> GsonUtil.json2Obj(s, TaskListResult.class))
                .subscribe(result -> {
                    // Finishing the refresh here and in the error handler stops the spinner after
                    // either outcome.
                    refreshLayout.finishRefresh();
                    mTaskList.clear();
                    // A null items list counts as empty: the list stays cleared and the empty view
                    // is shown.
                    if (result.getItems() != null) {
                        mTaskList.addAll(result.getItems());
                    }
                    // The early-warning form picks its related task from this list.
                    Global.taskInfoList = new ArrayList<>(mTaskList);
                    mTaskAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(mTaskList.isEmpty() ? View.VISIBLE : View.GONE);
                }, throwable -> {
                    // Errors, including a JSON parse failure in map, go to RxHelper's shared
                    // handler; the previous list stays on screen.
                    refreshLayout.finishRefresh();
                    RxHelper.throwable().accept(throwable);
                });
    }
}
