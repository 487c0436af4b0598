/*
 * Lists equipment lists in one of three modes chosen by the intent. With KEY_LIST the rows come
 * from the intent, are never reloaded and open a detail screen; without it the rows are fetched
 * from the server on every onResume, and a row opens the editor. With KEY_IDS as well, the adapter
 * shows check boxes and the right-hand title button returns the ticked lists as the result;
 * without KEY_IDS, rows can be swiped for delete. mDatas is the one list the adapter shows, so
 * every reload refills it in place and then notifies the adapter.
 */
package com.brivaren.spark.ui.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.JsonUtils;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.base.BaseListRequest;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.activity.task.TaskEquipmentActivity;
import com.brivaren.spark.ui.adapter.EquipmentAdapter;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.view.SwipeItemLayout;
import com.brivaren.spark.util.RxHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 装备清单. Three ways in: the user's own lists (create, edit, swipe to delete); a task's lists
 * (read only, a tap shows the details); or picking lists for a task form (request 3, the picked
 * ones return under "equipment_list"; those already on the form are shown checked and locked).
 */
public class EquipmentActivity extends BaseTitleActivity {
    /**
     * Used both as the input extra for task mode and as the result extra in pick mode.
     */
    private static final String KEY_LIST = "equipment_list";
    private static final String KEY_IDS = "equipment_ids";

    /**
     * Passed to the adapter by reference, so it must be changed in place, never replaced, or the
     * adapter would keep showing the old list.
     */
    private final List<EquipmentInfo> mDatas = new ArrayList<>();
    private EquipmentAdapter mAdapter;
    private boolean isTaskList;
    /**
     * Non-null only in pick mode; ids in it are shown checked and locked.
     */
    private List<String> mListedIds;

    public static void toActivity(Context context) {
        context.startActivity(new Intent(context, EquipmentActivity.class));
    }

    public static void toActivity(Context context, List<EquipmentInfo> list) {
        Intent intent = new Intent(context, EquipmentActivity.class);
        intent.putParcelableArrayListExtra(KEY_LIST, new ArrayList<>(list));
        context.startActivity(intent);
    }

    public static void toActivityForResult(Fragment fragment, List<String> equipmentIds) {
        Intent intent = new Intent(fragment.getActivity(), EquipmentActivity.class);
        intent.putStringArrayListExtra(KEY_IDS, new ArrayList<>(equipmentIds));
        // The result goes to the fragment's onActivityResult under request code 3.
        fragment.startActivityForResult(intent, 3);
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_equipment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("装备清单");
        isTaskList = getIntent().hasExtra(KEY_LIST);
        mListedIds = getIntent().getStringArrayListExtra(KEY_IDS);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new EquipmentAdapter(this, mDatas) {
            @Override
            protected void onItemClicked(EquipmentInfo info, int position) {
                if (isTaskList) {
                    // A task row opens the details of that one list only.
                    TaskEquipmentActivity.toActivity2(EquipmentActivity.this, Collections.singletonList(info));
                } else {
                    EquipmentEditActivity.toEditActivity(EquipmentActivity.this, info);
                }
            }

            @Override
            protected void onItemDelete(EquipmentInfo info, int position) {
                CommonDialog.newBuilder(EquipmentActivity.this)
                        .title("提示")
                        .content(String.format("是否删除装备清单【%s】?", info.getName()))
                        .cancelBtn("取消", null)
                        .sureBtn("删除", v -> delete(info))
                        .create().show();
            }
        };
        mAdapter.setCheckMode(mListedIds != null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        View btnAdd = findViewById(R.id.btn_add);
        if (isTaskList) {
            btnAdd.setVisibility(View.GONE);
            // Task mode fills the shared list once from the intent; onResume skips the reload, so
            // these rows never change here.
            mDatas.addAll(getIntent().<EquipmentInfo>getParcelableArrayListExtra(KEY_LIST));
        } else {
            btnAdd.setOnClickListener(v -> EquipmentEditActivity.toCreateActivity(this));
            if (mListedIds == null) {
                // Swipe to delete is offered only in own-list mode, not while picking.
                recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
            } else {
                vCustomeMenu.setText("确定");
                vCustomeMenu.setVisibility(View.VISIBLE);
                vCustomeMenu.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    // The picked lists travel back as parcelables under KEY_LIST.
                    intent.putParcelableArrayListExtra(KEY_LIST, new ArrayList<>(mAdapter.getCheckedEquipments()));
                    setResult(RESULT_OK, intent);
                    finish();
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from creating or editing a list: the lists are read again.
        if (!isTaskList) loadEquipments();
    }

    private void loadEquipments() {
        BaseListRequest request = new BaseListRequest();
        // One request of up to 1000 lists, with no paging beyond that.
        request.setMaxResultCount(1000);
        OkHttpManager.get().post(HttpConstants.URL_LIST_EQUIPMENT, new RequestObject(request))
                .map(s -> GsonUtil.gson2List(JsonUtils.getString(s, "items"), EquipmentInfo.class))
                .subscribe(list -> {
                    // Ticks made before a reload are kept by id. Example: listed ids {a}, user
                    // ticked b, server returns a, b, c: a is ticked and locked, b stays ticked and
                    // enabled, c is unticked.
                    Set<String> checked = new HashSet<>();
                    for (EquipmentInfo info : mDatas) if (info.isChecked()) checked.add(info.getId());
                    for (EquipmentInfo info : list) {
                        boolean listed = mListedIds != null && mListedIds.contains(info.getId());
                        info.setChecked(listed || checked.contains(info.getId()));
                        info.setEnable(!listed);
                    }
                    // Cleared and refilled in place, then the adapter redraws from the same list.
                    mDatas.clear();
                    mDatas.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }, RxHelper.throwable());
    }

    private void delete(EquipmentInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("equipmentId", info.getId());
        OkHttpManager.get().post(HttpConstants.URL_DELETE_EQUIPMENT, new RequestObject(params))
                .subscribe(s -> {
                    ToastUtils.showToast("删除成功");
                    // Reloads from the server rather than dropping the row, so the list matches
                    // the server after a delete.
                    loadEquipments();
                }, RxHelper.throwable());
    }
}
