/*
 * Shows the details of a list of equipment items. The launchers put the ids in a static queue
 * rather than in the intent. onCreate requests the first id, and each successful response starts
 * the request for the next id still queued. When the queue is empty, the collected details fill
 * the list view; an error ends the chain with a toast.
 */
package com.brivaren.spark.ui.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.TaskEquipmentDetailAdapter;
import com.brivaren.spark.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskEquipmentActivity extends BaseTitleActivity {

    /**
     * Shared across launches: each launcher clears and refills it, and requestEquipmentDetail
     * consumes it.
     */
    static List<String> mEquipmentIds = new ArrayList<>();
    List<EquipmentInfo> mDatas = new ArrayList<>();

    public static void toActivity(Context context, List<String> equipmentIds) {
        mEquipmentIds.clear();
        mEquipmentIds.addAll(equipmentIds);
        Intent intent = new Intent(context, TaskEquipmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Takes only the ids from the given objects, so their details are requested again when the
     * screen opens.
     */
    public static void toActivity2(Context context, List<EquipmentInfo> equipmentInfos) {
        List<String> ids = new ArrayList<>();
        for (EquipmentInfo equipmentInfo : equipmentInfos) {
            ids.add(equipmentInfo.getId());
        }
        mEquipmentIds.clear();
        mEquipmentIds.addAll(ids);
        Intent intent = new Intent(context, TaskEquipmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("装备清单详情");
        // Requests only when at least one id is queued.
        if (!mEquipmentIds.isEmpty()) {
            requestEquipmentDetail(mEquipmentIds.get(0));
        }
    }

    /**
     * Called once, after every detail has arrived, so the adapter gets the complete list.
     */
    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.list_view);
        TaskEquipmentDetailAdapter adapter = new TaskEquipmentDetailAdapter(this);
        adapter.set(mDatas);
        listView.setAdapter(adapter);
    }

    // Requests the details one by one until the queued ids are used up
    private void requestEquipmentDetail(String equipmentId) {
        // Removes the first equal id. With duplicates such as [a, a], the second a is still
        // queued, so a's details are fetched and listed twice.
        mEquipmentIds.remove(equipmentId);
        Map<String, String> params = new HashMap<>();
        params.put("equipmentId", equipmentId);

        // The dialog stays up across the chained requests and closes only after the last success
        // or on an error.
        ProgressDialogUtil.showProgressDialog(this);
        OkHttpManager.get().get("api/equipment/getdetail", params, new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                EquipmentInfo equipmentInfo = GsonUtil.json2Obj(result, EquipmentInfo.class);
                mDatas.add(equipmentInfo);
                // For example, [a, b] requests a, then b, and then builds the list with both.
                if (mEquipmentIds.size() > 0) {
                    requestEquipmentDetail(mEquipmentIds.get(0));
                } else {
                    initListView();
                    ProgressDialogUtil.closeProgressDialog();
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(message);
                ProgressDialogUtil.closeProgressDialog();
            }

            @Override
            public void finish() {

            }
        });
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_task_equipment;
    }
}
