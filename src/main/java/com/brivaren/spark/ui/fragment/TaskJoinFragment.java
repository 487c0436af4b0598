/*
 * Lets the user join a task by typing its code. The join button first rejects an empty code. If a
 * Bluetooth device is connected, the join request is posted at once. Otherwise a BindDeviceDialog
 * offers to join anyway or open the Bluetooth screen. A successful join parses the response into
 * TaskJoinInfo, opens TaskActivity for that task and closes the current activity.
 */
package com.brivaren.spark.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskJoinRequest;
import com.brivaren.spark.pojo.TaskJoinInfo;
import com.brivaren.spark.ui.activity.BluetoothActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.dialog.BindDeviceDialog;
import com.brivaren.spark.ui.fragment.base.BaseFragment;

/**
 * 加入任务
 */
public class TaskJoinFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_join, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText edtCode = view.findViewById(R.id.edt_task_code);
        //加入
        view.findViewById(R.id.btn_join).setOnClickListener(v -> {
            String code = edtCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast("请输入任务口令");
                return;
            }

            // Having a connected device is only a prompt; without one the user can still join from
            // the dialog.
            if(BluetoothCommHelper.get().isConnected()){
                joinTask(code);
            }
            else{
                new BindDeviceDialog(getContext())
                        .setText("加入任务")
                        .setClickListener(v1 -> {
                            // btn1 joins without a device; btn2 leaves the code unsent and opens
                            // BluetoothActivity instead.
                            if(v1.getId() == R.id.btn1){
                                joinTask(code);
                            }
                            else if(v1.getId() == R.id.btn2){
                                BluetoothActivity.toActivity(getContext(), true);
                            }
                        })
                        .show();
            }
        });
    }

    //加入任务
    private void joinTask(String code) {
        OkHttpManager.get().post("api/activity/join", new RequestObject(new TaskJoinRequest(code)), new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtils.showToast("加入成功");

                // The response body supplies the task id and name needed to open the task screen.
                TaskJoinInfo taskJoinInfo = GsonUtil.json2Obj(response, TaskJoinInfo.class);
                TaskActivity.toActivity(getRealActivity(), taskJoinInfo.getActivityId(), taskJoinInfo.getName());

                // Finishing the host removes the join screen, so going back from the task does not
                // return to it.
                getRealActivity().finish();

            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(message);
            }

            // Nothing to close here, since no progress dialog is shown for this request.
            @Override
            public void finish() {

            }
        });
    }
}
