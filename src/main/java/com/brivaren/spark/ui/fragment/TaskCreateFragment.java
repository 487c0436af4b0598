/*
 * Collects the fields of a new task (title, ordered route points, start and end time, equipment,
 * partners and flags), validates them and posts them as one create request. Route points,
 * equipment and partners are chosen in other screens: each is launched from a click or an adapter
 * callback, and its result comes back through onActivityResult, which merges it into the matching
 * adapter or list. Confirming runs checkInput, then builds the request from the views' current
 * state; if no Bluetooth device is connected, a dialog asks first. On success the new task's
 * screen opens and the hosting activity closes.
 */
package com.brivaren.spark.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskCreateRequest;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskPoint;
import com.brivaren.spark.ui.activity.BluetoothActivity;
import com.brivaren.spark.ui.activity.personal.EquipmentActivity;
import com.brivaren.spark.ui.activity.personal.PartnerActivity;
import com.brivaren.spark.ui.activity.team.TaskActivity;
import com.brivaren.spark.ui.activity.team.TeamDistinationActivity;
import com.brivaren.spark.ui.adapter.PartnerGridAdapter;
import com.brivaren.spark.ui.adapter.TaskEquipmentAdapter;
import com.brivaren.spark.ui.adapter.TaskPointAdapter;
import com.brivaren.spark.ui.dialog.BindDeviceDialog;
import com.brivaren.spark.ui.dialog.DateTimePickDialog;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.spark.ui.fragment.base.BaseFragment;
import com.brivaren.spark.ui.view.ScrollGridView;
import com.brivaren.spark.ui.view.ScrollListView;
import com.brivaren.spark.util.ProgressDialogUtil;
import com.brivaren.spark.util.RxHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Handles its own clicks through onClick, so every clickable view registered in initListener is
 * told apart by view id.
 */
public class TaskCreateFragment extends BaseFragment implements View.OnClickListener {

    EditText edtTitle;
    Switch switchJoin;
    ScrollListView lvTaskNode;
    TextView tvTaskNodeAdd;
    TextView tvStartTime;
    TextView tvEndTime;
    Switch switchAutoFinish;
    ScrollListView lvEquipment;
    TextView tvEquipmentAdd;
    TextView tvPartnerAdd;
    TextView tvPartnerTitle;
    ScrollGridView gvPartner;
    EditText edtDescription;
    Button btnConfirm;
    TextView tvParentTaskeditor;

    /**
     * The three adapters hold the form's list data, and createTaskRequest reads them directly when
     * it builds the request.
     */
    TaskPointAdapter mTaskPointAdapter;
    TaskEquipmentAdapter mEquipmentAdapter;
    PartnerGridAdapter mPartnerGridAdapter;
    /**
     * Shared by reference with the partner grid adapter and passed to the partner picker, so
     * adding or removing entries here changes what the grid shows once it is notified.
     */
    List<PartnerInfo> mPartnerInfoList = new ArrayList<>();

    /**
     * The route point being edited in the destination picker; onActivityResult writes the picked
     * place into this same object, so the adapter only needs a refresh.
     */
    TaskPoint mCurrentTaskPoint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_task_create, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound and adapters created before listeners are attached, because
        // initListener dereferences the bound views.
        initView(view);
        initListener();
    }

    protected void initView(View view) {
        edtTitle = view.findViewById(R.id.edt_task_title);
        switchJoin = view.findViewById(R.id.switch_task_join);
        lvTaskNode = view.findViewById(R.id.lv_task_node);
        tvTaskNodeAdd = view.findViewById(R.id.tv_task_node_add);
        tvStartTime = view.findViewById(R.id.tv_task_start_time);
        tvEndTime = view.findViewById(R.id.tv_task_end_time);
        switchAutoFinish = view.findViewById(R.id.switch_task_auto_finish);
        lvEquipment = view.findViewById(R.id.lv_task_equipment);
        tvEquipmentAdd = view.findViewById(R.id.tv_task_equipment_add);
        tvPartnerAdd = view.findViewById(R.id.tv_task_partner_add);
        tvPartnerTitle = view.findViewById(R.id.tv_task_partner_title);
        gvPartner = view.findViewById(R.id.gv_task_partner);
        edtDescription = view.findViewById(R.id.edt_task_description);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        tvParentTaskeditor = view.findViewById(R.id.tv_parent_task_editor);

        // 第一个结点（level 0）为目的地
        mTaskPointAdapter = new TaskPointAdapter(getRealActivity()) {
            // Remembers which point is being edited before the picker opens, so the returned place
            // lands on that point instead of a new one.
            @Override
            public void onNodeEdit(int position, TaskPoint info) {
                mCurrentTaskPoint = info;
                TeamDistinationActivity.toActivityForResult(TaskCreateFragment.this);
            }
        };
        // The list always starts with this single empty point, so at least one point exists before
        // the user adds any.
        mTaskPointAdapter.add(new TaskPoint("", 0));
        lvTaskNode.setAdapter(mTaskPointAdapter);

        mEquipmentAdapter = new TaskEquipmentAdapter(getRealActivity());
        lvEquipment.setAdapter(mEquipmentAdapter);

        mPartnerGridAdapter = new PartnerGridAdapter(getRealActivity(), mPartnerInfoList) {
            @Override
            public void onAddPartner() {
                PartnerActivity.toContactActivityResult(TaskCreateFragment.this, mPartnerInfoList);
            }

            @Override
            public void onDeletePartner(PartnerInfo info) {
                mPartnerInfoList.remove(info);
                mPartnerGridAdapter.notifyDataSetChanged();
                refreshPartnerView();
            }
        };
        gvPartner.setAdapter(mPartnerGridAdapter);
    }

    private void initListener() {
        tvTaskNodeAdd.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvEquipmentAdd.setOnClickListener(this);
        tvPartnerAdd.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_task_node_add:
                // Adding is refused only when the list already holds more than 20 points.
                if (mTaskPointAdapter.getDatas().size() > 20) {
                    ToastUtils.showToast("最多20个任务点");
                    return;
                }
                // A new point may be added only after every existing point has a name. The label
                // in the message is "目的地" for level 0; otherwise it uses the list size minus one,
                // so with three points it reads "任务点2" whichever point is empty.
                for (TaskPoint point : mTaskPointAdapter.getDatas()) {
                    if (TextUtils.isEmpty(point.getName())) {
                        ToastUtils.showToast(String.format("请先设置“%s”地址",
                                point.getLevel() == 0 ? "目的地" : "任务点" + (mTaskPointAdapter.getDatas().size() - 1)));
                        return;
                    }
                }
                // The new point's level is the current count; with only the destination present it
                // gets level 1, the next one level 2, and so on.
                mTaskPointAdapter.add(new TaskPoint("", mTaskPointAdapter.getDatas().size()));
                break;
            case R.id.tv_task_start_time:
                // Type 0 targets the start-time view and any other value the end-time view; the
                // same flag picks the dialog title.
                showDateTimePickDialog(0);
                break;
            case R.id.tv_task_end_time:
                showDateTimePickDialog(1);
                break;
            case R.id.tv_task_equipment_add:
                // Passes the IDs already on the form so the picker knows the current selection;
                // whatever it returns is appended in onActivityResult under request code 3.
                EquipmentActivity.toActivityForResult(this, mEquipmentAdapter.getEquipmentIds());
                break;
            case R.id.tv_task_partner_add:
                PartnerActivity.toContactActivityResult(TaskCreateFragment.this, mPartnerInfoList);
                break;
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    public void confirm() {
        // The request is built only after validation passes and is rebuilt from the views at the
        // moment of sending, including when the user confirms later in the dialog.
        if (!checkInput()) return;
        boolean connected = BluetoothCommHelper.get().isConnected();
        if (connected) {
            createTask(createTaskRequest());
        } else {
            // Without a connected device the user can either create the task anyway (btn1) or open
            // the Bluetooth screen (btn2); with btn2 nothing is sent.
            new BindDeviceDialog(getContext()).setClickListener(v -> {
                if (v.getId() == R.id.btn1) {
                    createTask(createTaskRequest());
                } else if (v.getId() == R.id.btn2) {
                    BluetoothActivity.toActivity(getContext(), true);
                }
            }).show();
        }
    }

    /**
     * The add link and the partner title plus grid are mutually exclusive; call this after every
     * change to mPartnerInfoList so they match its size.
     */
    public void refreshPartnerView() {
        if (mPartnerInfoList.size() > 0) {
            tvPartnerAdd.setVisibility(View.GONE);
            tvPartnerTitle.setVisibility(View.VISIBLE);
            gvPartner.setVisibility(View.VISIBLE);
        } else {
            tvPartnerAdd.setVisibility(View.VISIBLE);
            tvPartnerTitle.setVisibility(View.GONE);
            gvPartner.setVisibility(View.GONE);
        }
    }

    private void showDateTimePickDialog(final int type) {
        DateTimePickDialog dialog = new DateTimePickDialog(getRealActivity()) {
            @Override
            public void onDateTimeSelected(String dateTimeString, long timeInMillis) {
                if (type == 0) {
                    tvStartTime.setText(dateTimeString);
                } else {
                    tvEndTime.setText(dateTimeString);
                }
            }
        };
        dialog.setTitle(type == 0 ? "开始时间" : "结束时间");
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 brings back the picked place; name, address and coordinates are copied
        // into mCurrentTaskPoint, and missing coordinates default to 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (mCurrentTaskPoint != null) {
                mCurrentTaskPoint.setName(data.getStringExtra("result_name"));
                mCurrentTaskPoint.setAddress(data.getStringExtra("result_address"));
                mCurrentTaskPoint.setLatitude(data.getDoubleExtra("result_latitude", 0));
                mCurrentTaskPoint.setLongitude(data.getDoubleExtra("result_longitude", 0));
                mTaskPointAdapter.notifyDataSetChanged();
            }
            return;
        }

        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Picked equipment is appended one by one to what the adapter already holds, and a
            // null list leaves the form unchanged.
            List<EquipmentInfo> dataList = data.getParcelableArrayListExtra("equipment_list");
            if (dataList == null) return;
            for (EquipmentInfo info : dataList) {
                mEquipmentAdapter.add(info);
            }
            return;
        }

        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            List<PartnerInfo> dataList = data.getParcelableArrayListExtra("partner_list");
            if (dataList == null) return;
            for (PartnerInfo info : dataList) {
                // Every returned partner gets type 2 before it is appended to the shared list; the
                // grid is notified and the visibility refreshed once, after the loop.
                info.setType(2);
                mPartnerInfoList.add(info);
            }
            mPartnerGridAdapter.notifyDataSetChanged();
            refreshPartnerView();
        }
    }

    private boolean checkInput() {
        String title = edtTitle.getText().toString();
        String startTime = tvStartTime.getText().toString();
        String endTime = tvEndTime.getText().toString();

        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast("请输入任务主题");
            return false;
        }
        mTaskPointAdapter.getRealDatas();
        if (TextUtils.isEmpty(startTime)) {
            ToastUtils.showToast("请选择任务开始时间");
            return false;
        }
        if (TextUtils.isEmpty(endTime)) {
            ToastUtils.showToast("请选择任务结束时间");
            return false;
        }
        // Start and end are compared as strings, which follows time order because both are
        // fixed-width, zero-padded "yyyy-MM-dd HH:mm" text: with the same date, "09:00" sorts
        // before "18:30" and passes, while equal times give 0 and are rejected.
        if (startTime.compareTo(endTime) >= 0) {
            ToastUtils.showToast("任务结束时间必须大于任务开始时间");
            return false;
        }

        return true;
    }

    private TaskCreateRequest createTaskRequest() {
        String title = edtTitle.getText().toString();
        String startTime = tvStartTime.getText().toString();
        String endTime = tvEndTime.getText().toString();
        // The picked local times are parsed with the "yyyy-MM-dd HH:mm" pattern in the device's
        // zone and re-formatted as UTC with a 'T' separator; on a UTC+8 device, 06:00 local
        // becomes 22:00 of the previous day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start_time_utc = simpleDateFormat.format(TimeUtils.string2Date(startTime, "yyyy-MM-dd HH:mm"));
        String end_time_utc = simpleDateFormat.format(TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm"));

        List<TaskCreateRequest.TaskMember> memberList = new ArrayList<>();
        // Each partner is sent as a member carrying only its id.
        for (PartnerInfo info : mPartnerInfoList) {
            TaskCreateRequest.TaskMember taskMember = new TaskCreateRequest.TaskMember();
            taskMember.setMemberId(info.getId());
            memberList.add(taskMember);
        }
        List<TaskCreateRequest.TaskEquipment> equipmentList = new ArrayList<>();
        // Equipment is copied field by field from the adapter's current items into the request's
        // own equipment type.
        for (EquipmentInfo info : mEquipmentAdapter.getDatas()) {
            TaskCreateRequest.TaskEquipment taskEquipment = new TaskCreateRequest.TaskEquipment();
            taskEquipment.setEquipmentId(info.getId());
            taskEquipment.setEquipmentName(info.getName());
            taskEquipment.setEquipmentContent(info.getContent());
            taskEquipment.setEquipmentImages(info.getImages());
            taskEquipment.setEquipmentTags(info.getTags());
            equipmentList.add(taskEquipment);
        }

        TaskCreateRequest request = new TaskCreateRequest();
        request.setName(title);
        request.setParticipateMission(switchJoin.isChecked());
        // The target range is always sent as 500, since the form has no field for it.
        request.setEffectiveTargetRange(500);
        request.setExplain(edtDescription.getText().toString());
        request.setStartTime(start_time_utc);
        request.setEndTime(end_time_utc);
        // Points are taken from the adapter's getRealDatas.
        request.setActivityPoints(mTaskPointAdapter.getRealDatas());
        request.setActivityMembers(memberList);
        request.setActivityEquipments(equipmentList);
        request.setAutomaticEnd(switchAutoFinish.isChecked());
        return request;
    }

    protected void createTask(TaskCreateRequest request) {
        // A null request sends nothing and shows no progress dialog.
        if (request == null) return;

        // The progress dialog opened here is closed in the callback's finish, so success and error
        // paths both dismiss it.
        ProgressDialogUtil.showProgressDialog(getRealActivity());
        OkHttpManager.get().post("api/activity/create", new RequestObject(request), new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Only when the request carries a parent id is that parent's sub-task list fetched
                // again; the emitted list is ignored and errors go to RxHelper's handler.
                if (!TextUtils.isEmpty(request.getParentId())) {
                    TaskApi.getSubTaskList(request.getParentId()).subscribe(list -> { }, RxHelper.throwable());
                }
                // The response body is parsed as the created task, and its id and name open the
                // task screen before this activity finishes.
                TaskDetailInfo info = GsonUtil.json2Obj(result, TaskDetailInfo.class);
                ToastUtils.showToast("创建成功");
                TaskActivity.toActivity(getRealActivity(), info.getId(), info.getName());
                // 创建成功后，关闭页面
                getRealActivity().finish();
            }

            @Override
            public void onError(String msg) {
                // Failures only show the message; the form stays filled, so the user can confirm
                // again.
                ToastUtils.showToast(msg);
            }

            @Override
            public void finish() {
                ProgressDialogUtil.closeProgressDialog();
            }
        });
    }
}
