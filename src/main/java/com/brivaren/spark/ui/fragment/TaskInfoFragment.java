/*
 * Shows an existing task in the task-creation form inherited from TaskCreateFragment, decides how
 * much of it can still be edited, and sends edits back to the server. On view creation,
 * setRoleView works out an edit status from server-corrected time, the task's start and end times
 * and the user's role, and sets controls to match. initData then fills the title, partners, route
 * points, equipment, times, description and auto-finish switch from mTaskData. setRoleView must
 * run first, because initData reads the visibility of tvTaskNodeAdd that setRoleView sets. confirm
 * builds a TaskUpdateRequest from the current form and posts it; on success the host activity gets
 * RESULT_OK and closes.
 */
package com.brivaren.spark.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskUpdateRequest;
import com.brivaren.spark.http.request.dto.ActivityEquipmentDto;
import com.brivaren.spark.http.request.dto.ActivityMemberDto;
import com.brivaren.spark.http.request.dto.ActivityPointUpdateInput;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.TaskPoint;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.ui.activity.task.TaskInfoActivity;
import com.brivaren.spark.util.ProgressDialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 任务详情页面
 *
 */
public class TaskInfoFragment extends TaskCreateFragment {


    /**
     * Single source of task info, users, route points and equipment for both filling the form and
     * building the update request; set only by the constructors.
     */
    private TaskData mTaskData;

    public TaskInfoFragment (TaskData taskData) {
        this.mTaskData = taskData;
    }

    /**
     * The no-arg constructor takes the task data held by TaskInfoActivity, so a fragment created
     * without arguments still shows the same task.
     */
    public TaskInfoFragment() {
        this(TaskInfoActivity.getTaskData());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setRoleView comes before initData: initData hides or keeps the add-node button based on
        // the visibility chosen in setRoleView.
        super.onViewCreated(view, savedInstanceState);
        setRoleView(view);
        initData();
    }

    /**
     * 设置界面显示
     */
    private void setRoleView(View view) {
        ((View) tvPartnerAdd.getParent()).setVisibility(View.GONE);
        ((View) switchJoin.getParent()).setVisibility(View.GONE);
        view.findViewById(R.id.v_title_line).setVisibility(View.GONE);

        // Device clock plus the server offset from SparkApplication, so the status checks below
        // follow server time rather than the phone's clock.
        long now = System.currentTimeMillis() + SparkApplication.getSystemTimeFix();

        long startTime = mTaskData.getMyTaskInfo().getStartTimeValue();
        long endTime = mTaskData.getMyTaskInfo().getEndTimeValue();
        //状态:   1待出发  2进行中  0已结束或无编辑权限
        int status;

        int userRole = mTaskData.getMyUser().getUserRole();

        //待出发
        if (startTime != 0 && now < startTime && (userRole == UserInfo.ROLE_CREATER || userRole == UserInfo.ROLE_MANAGER)) {
            // Not started yet: needs a non-zero start time still in the future and a creator or
            // manager role, e.g. start 10:00, now 09:00, manager gives 1.
            status = 1;
        }
        //进行中
        else if (now < endTime && now > startTime && (userRole == UserInfo.ROLE_CREATER || userRole == UserInfo.ROLE_MANAGER)) {
            // In progress: now must lie strictly between start and end. A start time of 0 skips
            // the first branch and, if now is before the end, lands here. A time exactly equal to
            // start or end falls through to 0.
            status = 2;
        }
        //已结束或无编辑权限
        else {
            // Plain members always get 0, as does anyone after the end time.
            status = 0;
        }

        //待出发
        if (status == 1) {
            // Before the start, times, description and route points become editable. This branch
            // leaves equipment, title, switches and the confirm button as they already are.
            tvStartTime.setEnabled(true);
            tvEndTime.setEnabled(true);

            tvStartTime.setClickable(true);
            tvEndTime.setClickable(true);

            tvTaskNodeAdd.setVisibility(View.VISIBLE);
            edtDescription.setEnabled(true);

            mTaskPointAdapter.setEditor(true);
        }
        else if (status == 2) {
            // While running, times are locked, but route points, title and description stay
            // editable. Equipment and the switches are frozen. The confirm button is shown, and
            // the required-field asterisks are hidden since nothing new is mandatory.
            tvStartTime.setEnabled(false);
            tvEndTime.setEnabled(false);

            tvTaskNodeAdd.setVisibility(View.VISIBLE);

            mTaskPointAdapter.setEditor(true);

            tvEquipmentAdd.setVisibility(View.GONE);
            mEquipmentAdapter.setEditor(false);

            edtDescription.setEnabled(true);

            switchAutoFinish.setClickable(false);
            edtTitle.setEnabled(true);
            switchJoin.setClickable(false);

            btnConfirm.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_task_title_asterisk).setVisibility(View.GONE);
            view.findViewById(R.id.tv_start_time_asterisk).setVisibility(View.GONE);
            view.findViewById(R.id.tv_end_time_asterisk).setVisibility(View.GONE);
        } else {
            // Read-only view: every input is disabled and the confirm button is hidden.
            tvStartTime.setEnabled(false);
            tvEndTime.setEnabled(false);

            tvTaskNodeAdd.setVisibility(View.GONE);

            mTaskPointAdapter.setEditor(false);

            tvEquipmentAdd.setVisibility(View.GONE);
            mEquipmentAdapter.setEditor(false);

            edtDescription.setEnabled(false);

            switchAutoFinish.setClickable(false);
            edtTitle.setEnabled(false);
            switchJoin.setClickable(false);

            btnConfirm.setVisibility(View.GONE);
            view.findViewById(R.id.tv_task_title_asterisk).setVisibility(View.GONE);
            view.findViewById(R.id.tv_start_time_asterisk).setVisibility(View.GONE);
            view.findViewById(R.id.tv_end_time_asterisk).setVisibility(View.GONE);
        }

        // A non-zero task level locks the time fields whatever status was chosen above, including
        // status 1.
        if(mTaskData.getMyTaskInfo().getLevel() != 0){
            tvStartTime.setEnabled(false);
            tvEndTime.setEnabled(false);
        }
    }

    private void initData() {
        edtTitle.setText(mTaskData.getMyTaskInfo().getName());

        // Every task user becomes a partner entry; the join switch is checked only if the
        // signed-in user's id is among them.
        boolean isContentUser = false;
        for (UserInfo userInfo : mTaskData.getUserInfoMap().values()) {
            if(userInfo.getId().equals(SparkApplication.getUserInfo().getId())){
                isContentUser = true;
            }
            mPartnerInfoList.add(PartnerInfo.toPartnerInfo(userInfo));
        }
        mPartnerGridAdapter.notifyDataSetChanged();

        switchJoin.setChecked(isContentUser);

        List<TaskPoint> taskPoints = new ArrayList<>();
        int userRole = mTaskData.getMyUser().getUserRole();
        for (TaskPointInfo taskPointInfo : mTaskData.getTaskPointList()) {
            TaskPoint taskPoint = new TaskPoint();
            taskPoint.setId(taskPointInfo.getId());
            taskPoint.setName(taskPointInfo.getTitle());
            taskPoint.setAddress(taskPointInfo.getDesc());
            taskPoint.setLatitude(taskPointInfo.getLatitude());
            taskPoint.setLongitude(taskPointInfo.getLongitude());
            taskPoint.setLevel(taskPointInfo.getLevel());
            taskPoint.setThroughPointCount(taskPointInfo.getSignInCount());
            taskPoint.setUserState(taskPointInfo.isReach());
            taskPoint.setId(taskPointInfo.getId());
            //如果是创建者或者管理者，设置签到数量
            if(userRole == UserInfo.ROLE_CREATER || userRole == UserInfo.ROLE_MANAGER) {
                taskPoint.setSignInCount(taskPointInfo.getSignInCount());
                // Once a level-0 point has any sign-ins, no more route points may be added, so the
                // add button is hidden even in an editable status.
                if (taskPointInfo.getLevel() == 0 && taskPointInfo.getSignInCount() > 0 && tvTaskNodeAdd.getVisibility() == View.VISIBLE) {
                    tvTaskNodeAdd.setVisibility(View.GONE);
                }
            }
            else {
                // Other roles get a fixed count of 1 instead of the real number.
                taskPoint.setSignInCount(1);
            }

            taskPoints.add(taskPoint);
        }
        mTaskPointAdapter.set(taskPoints);
        // When adding is still allowed and the task has no points, one blank point is added so the
        // list starts with an entry to fill in.
        if (tvTaskNodeAdd.getVisibility() == View.VISIBLE && mTaskPointAdapter.isEmpty()) {
            TaskPoint taskPoint = new TaskPoint("", 0);
            mTaskPointAdapter.add(taskPoint);
        }

        mEquipmentAdapter.set(mTaskData.getEquipmentList());

        // Times are shown as "yyyy-MM-dd HH:mm" in device local time. updateTaskRequest parses
        // this same text back, so the two patterns must stay equal.
        tvStartTime.setText(TimeUtils.date2String(new Date(mTaskData.getMyTaskInfo().getStartTimeValue()), "yyyy-MM-dd HH:mm"));
        tvEndTime.setText(TimeUtils.date2String(new Date(mTaskData.getMyTaskInfo().getEndTimeValue()), "yyyy-MM-dd HH:mm"));
        edtDescription.setText(mTaskData.getMyTaskInfo().getExplain());

        switchAutoFinish.setChecked(mTaskData.getMyTaskInfo().isAutomaticEnd());
    }

    @Override
    public void confirm() {
        updateTask(updateTaskRequest());
    }

    //更新任务
    private void updateTask(TaskUpdateRequest request) {

        // A null request ends the call before the progress dialog is shown.
        if (request == null) {
            return;
        }

        // The dialog is closed in the callback's finish(), not in onSuccess or onError.
        ProgressDialogUtil.showProgressDialog(getRealActivity());

        OkHttpManager.get().post("api/activity/update", new RequestObject(request), new HttpRequestCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtils.showToast("更新成功");
                // RESULT_OK tells the calling activity that the task was changed before this
                // screen closes.
                getRealActivity().setResult(Activity.RESULT_OK);
                getRealActivity().finish();
            }

            @Override
            public void onError(String message) {
                ToastUtils.showToast(message);

            }

            @Override
            public void finish() {
                ProgressDialogUtil.closeProgressDialog();
            }
        });
    }

    private TaskUpdateRequest updateTaskRequest() {
        String title = edtTitle.getText().toString();
        String startTime = tvStartTime.getText().toString();
        String endTime = tvEndTime.getText().toString();

        // The displayed local times are re-sent as UTC without seconds. For example, 08:30 shown
        // on a UTC+8 device is sent as 00:30 with a 'T' between date and time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        startTime = format.format(TimeUtils.string2Date(startTime, "yyyy-MM-dd HH:mm"));
        endTime = format.format(TimeUtils.string2Date(endTime, "yyyy-MM-dd HH:mm"));

        //队员
        List<ActivityMemberDto> memberDtos = new ArrayList<>();
        // Only partners marked as joining are sent. A missing type defaults to 2, and an appointor
        // is set only when the partner has an updateBy value.
        for (PartnerInfo partnerInfo : mPartnerInfoList) {
            //只有选中的队员才要
            if(partnerInfo.isJoinTask()){
                ActivityMemberDto member = new ActivityMemberDto();
                member.setId(mTaskData.getTaskId());
                member.setMemberId(partnerInfo.getId());
                if(partnerInfo.getType() != null){
                    member.setType(partnerInfo.getType());
                }
                else {
                    member.setType(2);
                }
                if(partnerInfo.getUpdateBy() != null){
                    member.setAppointor(partnerInfo.getUpdateBy());
                }
                memberDtos.add(member);
            }
        }

        //设备
        List<ActivityEquipmentDto> equipmentDtos = new ArrayList<>();
        // All equipment in the adapter is sent unfiltered, each entry tied to this task's id.
        for (EquipmentInfo equipmentInfo : mEquipmentAdapter.getDatas()) {
            ActivityEquipmentDto equipment = new ActivityEquipmentDto();
            equipment.setId(mTaskData.getTaskId());
            equipment.setEquipmentId(equipmentInfo.getId());
            equipment.setEquipmentName(equipmentInfo.getName());
            equipment.setEquipmentContent(equipmentInfo.getContent());
            equipment.setEquipmentImages(equipmentInfo.getImages());
            equipment.setEquipmentTags(equipmentInfo.getTags());
            equipment.setUpdateTime(equipmentInfo.getUpdateTime());
            equipment.setUpdateBy(equipmentInfo.getUpdateBy());

            equipmentDtos.add(equipment);
        }

        //路线
        List<ActivityPointUpdateInput> points = new ArrayList<>();
        // Route points keep their own ids and levels, so the server can match them to existing
        // points.
        for (TaskPoint point : mTaskPointAdapter.getRealDatas()) {
            ActivityPointUpdateInput input = new ActivityPointUpdateInput();
            input.setId(point.getId());
            input.setActivityId(mTaskData.getTaskId());
            input.setName(point.getName());
            input.setAddress(point.getAddress());
            input.setLevel(point.getLevel());
            input.setLongitude(point.getLongitude());
            input.setLatitude(point.getLatitude());

            points.add(input);
        }

        TaskUpdateRequest request = new TaskUpdateRequest();
        request.setName(title);
        request.setActivityId(mTaskData.getTaskId());
        // The effective target range is always sent as 500; nothing on this screen changes it.
        request.setEffectiveTargetRange(500);
        request.setExplain(edtDescription.getText().toString());
        // The notice cannot be edited here, so the stored value is sent back unchanged.
        request.setNotice(mTaskData.getMyTaskInfo().getNotice());
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        request.setActivityPoints(points);
        request.setActivityMembers(memberDtos);
        request.setActivityEquipments(equipmentDtos);
        request.setAutomaticEnd(switchAutoFinish.isChecked());

        return request;
    }
}
