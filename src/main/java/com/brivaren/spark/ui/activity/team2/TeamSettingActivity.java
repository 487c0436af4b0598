package com.brivaren.spark.ui.activity.team2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.AddMemberRequest;
import com.brivaren.spark.http.request.DeleteMemberRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskExitRequest;
import com.brivaren.spark.manage.AdhocManager;
import com.brivaren.spark.manage.TaskData;
import com.brivaren.spark.pojo.Action;
import com.brivaren.spark.pojo.PartnerInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.msg.TaskUserMsg;
import com.brivaren.spark.pojo.msg.UserLocateMsg;
import com.brivaren.spark.ui.activity.MainActivity;
import com.brivaren.spark.ui.activity.UserInfoActivity;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.activity.personal.PartnerActivity;
import com.brivaren.spark.ui.activity.task.TaskInfoActivity;
import com.brivaren.spark.ui.adapter.TeamUserAdapter;
import com.brivaren.spark.ui.dialog.CommonDialog;
import com.brivaren.spark.ui.dialog.CommonInputDialog;
import com.brivaren.spark.ui.dialog.TaskSettingActionDialog;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.spark.ui.ext.TeamHelper;
import com.brivaren.spark.ui.service.TaskService;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.RxHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Settings screen for one task: member grid, share passwords, frequency, and the exit or dismiss
 * button. Its TaskData comes through a static field, not through the Intent.
 */
public class TeamSettingActivity extends BaseTitleActivity {


    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_notice_code)
    TextView tvNoticeCode;
    @BindView(R.id.tv_watch_code)
    TextView tvWatchCode;
    @BindView(R.id.tv_freq)
    TextView tvFreq;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_dismiss)
    TextView tvDismiss;
    @BindView(R.id.item_code)
    LinearLayout lvCode;
    @BindView(R.id.layout_notice_code)
    View viewNoticeCode;
    @BindView(R.id.layout_watch_code)
    View viewWatchCode;

    TeamUserAdapter adapter;
    TaskUser user;

    /**
     * This is set before the exit request is sent. The self-removal event that follows then
     * rebuilds the screen instead of saying an administrator removed the user.
     */
    boolean isClickExit = false;
    List<UserInfo> list = new ArrayList<>();
    /**
     * toActivity fills this and onDestroy clears it. An instance opened without toActivity sees
     * null, and onCreate returns without building the list.
     */
    private static TaskData taskData;
    public static void toActivity(Context context, TaskData data) {
        taskData = data;
        context.startActivity(new Intent(context, TeamSettingActivity.class));
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_team_setting2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设置");
        ButterKnife.bind(this);
        // Registration happens before the early returns, so member events still arrive. onDestroy
        // always unregisters.
        EventBus.getDefault().register(this);
        if (taskData == null || taskData.getMyTaskInfo()==null) {
            return;
        }

        if (taskData.getMyUser()==null) {
           return;
        }

        int role = taskData.getMyUser().getUserRole();

        adapter = new TeamUserAdapter(list,taskData);
        // Six member avatars per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(v -> {
            // 点击事件处理
            if (v.getId() == R.id.imgv_delete) {

                // This only drops the first displayed entry locally. No request is sent, and the
                // next initUserList brings it back.
                if (!list.isEmpty()) {
                    list.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            } else if (v.getId() == R.id.imgv_add) {
                // 0: 添加成员
                PartnerActivity.toActivityResult(TeamSettingActivity.this, PartnerInfo.toPartnerInfos2(taskData.getUserInfoMap()), 0,role);
            } else if (v.getId() == R.id.imgv_del) {
                // 1: 删除成员
                PartnerActivity.toActivityResult(TeamSettingActivity.this, PartnerInfo.toPartnerInfos2(taskData.getUserInfoMap()), 1,role);
            } else if (v.getId() == R.id.imgv) {
                UserInfo info = (UserInfo) v.getTag();
                showActionDialog(info);
            }
        });

        // 初始化数据
        resetData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter!=null) {
            // Redraws the rows on return from other screens. The list itself is not rebuilt here.
            adapter.notifyDataSetChanged();
        }


    }

    @OnClick({R.id.item_task_info, R.id.item_group_manage, R.id.layout_codes,
            R.id.layout_notice_code, R.id.layout_watch_code, R.id.tv_dismiss})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.item_task_info:
                taskInfo();
                break;
            case R.id.item_group_manage:
                groupManage();
                break;
            case R.id.layout_codes:
                copy(0);
                break;
            case R.id.layout_notice_code:
                copy(1);
                break;
            case R.id.layout_watch_code:
                copy(2);
                break;
            case R.id.tv_dismiss:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 任务信息界面
     */
    private void taskInfo(){
        TaskInfoActivity.toActivityForResult(this, taskData);
    }

    /**
     * 组群管理
     */
    private void groupManage(){
        if (taskData == null) {
            ToastUtils.showToast("数据异常");
            return;
        }
        TeamGroupManageActivity.toActivityForResult(this, taskData);
    }

    /**
     * 复制
     */
    private void copy(int type){

        if (taskData == null || taskData.getMyTaskInfo() == null) {
            ToastUtils.showToast("数据异常");
            return;
        }

        String title = "任务口令";
        // Type 0, and any unknown type, shares the task password. Type 1 shares the follow
        // password and type 2 the guard password.
        String content = TeamHelper.generateShareContent(title, taskData.getMyTaskInfo().getPassWord());

        if (type == 1) {
            title = "关注口令";
            content = TeamHelper.generateShareContent(title, taskData.getMyTaskInfo().getFollowPassWord());
        } else if (type == 2) {
            title = "守护口令";
            content = TeamHelper.generateShareContent(title, taskData.getMyTaskInfo().getGuardPassWord());
        }
        CommonUtils.copy(this, content);
        // The last copied text is also kept under share_content.
        PreferenceUtil.putString("share_content", content);
        CommonDialog.newBuilder(this).title(title +"已复制").content(content).sureBtn("确定", null).create().show();
    }

    private void dismiss(){
        // This reads user, which resetData sets. ROLE_CREATER dismisses the whole task; every
        // other role only exits.
        if (user == null) {
            ToastUtils.showToast("数据异常");
            return;
        }
        if (user.getUserRole() == UserInfo.ROLE_CREATER) {

            // 判断有无子任务
            if (taskData.getSubTaskList().isEmpty()) {
                CommonDialog.newBuilder(this).title("提示").content("是否确认解散任务?").cancelBtn("取消",null)
                        .sureBtn("确定", view -> exitActivity()).create().show();
            } else {
                CommonInputDialog dialog = new CommonInputDialog(this);
                dialog.setTitle("慎重！解散任务会使所有关联子任务同时解散，是否继续？");
                dialog.setHint("请输入“解散”进行确认");
                dialog.setMaxInputLength(10);
                dialog.setOnInputCallback(input -> {
                    // The input must match exactly. On a mismatch the dialog stays open for
                    // another try.
                    if ("解散".equals(input)) {
                        dialog.dismiss();
                        exitActivity();
                    } else {
                        ToastUtils.showToast("请输入“解散”进行确认");
                    }
                });
                dialog.show();
            }

        } else {
            String content = "是否确定退出任务";
            if (taskData.isNeedToRescue()) {
                content = "退出任务同时退出本次救援，是否确定退出任务";
            }
            CommonDialog.newBuilder(this).title("提示").content(content).cancelBtn("取消",null)
                    .sureBtn("确定", view -> exitActivity()).create().show();
        }
    }
    /**
     * 退出任务
     */
    private void exitActivity() {
        // This is set before the request, so it also covers a removal event that arrives before
        // the response.
        isClickExit = true;

        TaskExitRequest request = new TaskExitRequest();
        request.setActivityId(taskData.getTaskId());
        OkHttpManager.get().post("api/activity/exit", request)
                .subscribe(s -> {
                    // 停止当前任务
                    if (TaskService.taskManager != null && TaskService.taskManager.getTaskData().getTaskId().equals(taskData.getTaskId())) {
                        TaskService.taskManager.stop();
                    }
                    // the radio leaves the task's ad-hoc network it joined
                    AdhocManager.exitAdhoc(taskData.getTaskId());
                    ToastUtils.showToast(user.getUserRole() == UserInfo.ROLE_CREATER?"解散任务成功":"退出任务成功");
                    toMainActivity();
                }, RxHelper.throwable());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the handoff so a later instance never shows a stale task; a screen recreated for a
        // configuration change keeps it.
        if (!isChangingConfigurations()) {
            taskData = null;
        }
    }

    public void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes this screen and everything else above an existing MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 is handled. partner_type 0 adds and 1 deletes. Any other type, a
        // missing or empty selection, or a cancelled result does nothing.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // 处理选中的人员
            List<PartnerInfo> list = data.getParcelableArrayListExtra("partner_list");
            if (list == null || list.isEmpty()) {
                return;
            }
            int type = data.getIntExtra("partner_type", -1);
            switch (type) {
                case 0:
                    addPartner(list);
                    break;
                case 1:
                    deleteMember(list);
                    break;
            }
        }
    }

    /**
     * 添加成员
     */
    private void addPartner(List<PartnerInfo> list) {

        AddMemberRequest request = new AddMemberRequest();
        request.setActivityId(taskData.getTaskId());
        List<String> ids = new ArrayList<>();
        for (PartnerInfo partnerInfo : list) {
            ids.add(partnerInfo.getId());
        }
        request.setMemberIds(ids);
        OkHttpManager.get().post("api/activity/addmember", new RequestObject(request))
                .subscribe(batch -> {
                    // This only shows a toast. The local member map and the grid stay unchanged.
                    ToastUtils.showToast("添加成功");
                }, RxHelper.throwable());
    }

    /**
     * 删除成员
     */
    private void deleteMember(List<PartnerInfo> list) {
        DeleteMemberRequest request = new DeleteMemberRequest();
        request.setActivityId(taskData.getTaskId());
        List<String> ids = new ArrayList<>();
        for (PartnerInfo partnerInfo : list) {
            ids.add(partnerInfo.getId());
        }
        request.setMemberIds(ids);
        OkHttpManager.get().post("api/activity/deletemember", new RequestObject(request))
                .subscribe(batch -> {
                    ToastUtils.showToast("删除成功");
                    // The deleted ids are removed locally, so the grid updates without fetching
                    // the task again.
                    for (String id : ids) {
                        taskData.getUserInfoMap().remove(id);
                    }
                    initUserList();
                }, RxHelper.throwable());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 请求详情更新数据
        TaskApi.getTaskDetail(taskData.getTaskId())
                .subscribe(info -> {
                    taskData.init(info);
                    initUserList();
                }, RxHelper.throwable());
    }

    /**
     * 初始化人员列表 排除掉未参与者
     */
    private void initUserList(){

        // The list is refilled in place because the adapter holds this same list instance.
        list.clear();
        for (TaskUser user : taskData.getUserInfoMap().values()) {
            if (user.isTaskMember()) {
                // 不展示未设置昵称且无手机号的设备用户
                if (UserInfo.getShowName(user).startsWith("设备用户") && user.getPhoneNumber() == null) {
                    continue;
                }
                list.add(user);
            }
        }
        // Display order follows the elements' natural ordering.
        Collections.sort(list);
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理成员变更事件
     */
    @Subscribe
    public void onHandleUserMsg(TaskUserMsg msg) {
        // This is the user's own removal, not caused by this screen's exit. A dialog that cannot
        // be cancelled forces a return to the main screen. Any other change, including the user's
        // own exit, rebuilds the screen.
        if (msg.action == Action.DEL && msg.user.isSelf() && !isClickExit) {
            CommonDialog commonDialog = CommonDialog.newBuilder(this)
                    .title("提示")
                    .content("您已被管理员移出任务")
                    .sureBtn("确定", v -> toMainActivity())
                    .cancelAble(false)
                    .create();
            commonDialog.show();
        } else {
            resetData();
        }
    }

    /**
     * 重置界面数据
     */
    void resetData() {
        if (taskData == null || taskData.getMyTaskInfo() == null || taskData.getMyUser() == null) {
            return;
        }
        int role = taskData.getMyUser().getUserRole();
        // The parent container is shown again on every call. The children hidden below for
        // onlookers and rescuers are never made visible again.
        View container = (View) findViewById(R.id.item_group_manage).getParent();
        container.setVisibility(View.VISIBLE);
        if (role == UserInfo.ROLE_ONLOOKER || role == UserInfo.ROLE_RECURER) {
            findViewById(R.id.item_group_manage).setVisibility(View.GONE);
            lvCode.setVisibility(View.GONE);
            findViewById(R.id.layout_code).setVisibility(View.GONE);
        }

        initUserList();
        // Creators, managers and members get edit mode 2; all other roles get 0.
        if (adapter != null) {
            adapter.setEditMode(role == UserInfo.ROLE_CREATER || role == UserInfo.ROLE_MANAGER || role == UserInfo.ROLE_MEMBER ? 2 : 0);
        }



        tvCode.setText(taskData.getMyTaskInfo().getPassWord() );
        tvNoticeCode.setText(taskData.getMyTaskInfo().getFollowPassWord() );
        tvWatchCode.setText(taskData.getMyTaskInfo().getGuardPassWord() );
        String freq = taskData.getTaskFreq();
        // Example: "433" shows as 433MHz, and a null frequency shows as --.
        tvFreq.setText(freq == null ? "--" : freq + "MHz");

        // dismiss and exitActivity read this field, so they depend on resetData having run.
        user = taskData.getMyUser();
        if (user.getUserRole() == UserInfo.ROLE_CREATER) {
            tvDismiss.setText("解散任务");
        } else {
            tvDismiss.setText("退出任务");
        }

        // 不在任务中的非创建者隐藏退出按钮
        if (!user.isTaskMember() && user.getUserRole() != UserInfo.ROLE_CREATER) {
            // INVISIBLE keeps the button's space in the layout.
            tvDismiss.setVisibility(View.INVISIBLE);
        }
    }

    private void showActionDialog(UserInfo info) {
        TaskSettingActionDialog dialog = new TaskSettingActionDialog(this, v -> {
            if (v.getId() == R.id.tv_locate) {
                TaskUser taskUser = taskData.getUserInfo(info.getId());
                // Checks run in order: a known location, membership in this task, then role. The
                // first failure shows its own toast.
                if (taskUser == null || taskUser.getLastLocation() == null) {
                    ToastUtils.showToast("暂时无实时位置");
                    return;
                }

                // A user whose current task is a different one cannot be located from here.
                if (!taskUser.getCurrentTaskId().equals(taskData.getTaskId())) {
                    ToastUtils.showToast("未参与当前任务");
                    return;
                }

                // This checks the selected user's role, not the viewer's.
                if (taskUser.getUserRole() == UserInfo.ROLE_ONLOOKER) {
                    ToastUtils.showToast("围观者不能查看用户位置");
                    return;
                }

                EventBus.getDefault().post(new UserLocateMsg(info));
                // Settings closes once the locate message is posted.
                finish();
            } else if (v.getId() == R.id.tv_edit_remark) {
                if (info.isSelf()) {
                    ToastUtils.showToast("不能编辑自己任务昵称");
                    return;
                }
                UserInfoActivity.toActivity(this, taskData.getTaskId(), info);
            }
        });
        dialog.show();
    }


}
