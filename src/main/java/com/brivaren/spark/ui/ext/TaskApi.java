/*
 * Wraps the app's HTTP endpoints for activities, tracks, members, chat and the account as static
 * calls. Each method fills a request from its arguments, either as query parameters or as a
 * request object, and sends it through OkHttpManager or CacheManager. Most methods return an
 * Observable that parses the JSON reply with GsonUtil. reqTrackList and uploadOfflineTrack instead
 * return their result directly, and clockIn and saveTrack subscribe themselves and drop the reply.
 * Some bodies are wrapped in RequestObject and others are posted as they are; the choice is made
 * per call, and changing it changes the body that is sent.
 */
package com.brivaren.spark.ui.ext;

import com.blankj.utilcode.util.FileIOUtils;
import com.brivaren.common.util.GsonUtil;
import com.brivaren.spark.http.CacheManager;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.ClickInListRequest;
import com.brivaren.spark.http.request.ClockInRequest;
import com.brivaren.spark.http.request.FindTaskRequest;
import com.brivaren.spark.http.request.GetChatListRequest;
import com.brivaren.spark.http.request.InvitePartnerRequest;
import com.brivaren.spark.http.request.LastLocationRequest;
import com.brivaren.spark.http.request.OperationInstructionRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.http.request.TaskExitRequest;
import com.brivaren.spark.http.request.TaskUserRequest;
import com.brivaren.spark.http.request.TrackListRequest;
import com.brivaren.spark.http.request.TrackSaveRequest;
import com.brivaren.spark.http.request.TrackSyncRequest;
import com.brivaren.spark.http.request.TrackUpdateRequest;
import com.brivaren.spark.http.request.UplocadLocationRequest;
import com.brivaren.spark.pojo.ChatPagedResultInfo;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskListInfo;
import com.brivaren.spark.pojo.TaskTrackInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.TaskUserInfo;
import com.brivaren.spark.pojo.TrackItemInfo2;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.WsMsgBean;
import com.brivaren.spark.pojo.result.ClockInListResult;
import com.brivaren.spark.pojo.result.LastLocationResult;
import com.brivaren.spark.pojo.result.OnLineUserResult;
import com.brivaren.spark.pojo.result.TrackListResult;
import com.brivaren.spark.pojo.result.TrackSummaryResult;
import com.brivaren.spark.pojo.result.TrackSyncResult;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.RxHelper;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

import org.json.JSONObject;

public class TaskApi {

    public static Observable<TaskDetailInfo> getTaskDetail(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("activityId", activityId);
        // Reads through CacheManager instead of OkHttpManager and parses the reply into
        // TaskDetailInfo, the same type that getTaskBaseInfo builds from its own endpoint.
        return CacheManager.ins().get("api/activity/getdetail", params)
                .map(s -> GsonUtil.json2Obj(s, TaskDetailInfo.class));
    }

    public static Observable<TaskDetailInfo> getTaskBaseInfo(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("activityId", activityId);
        return OkHttpManager.get().get("api/activity/getbaseinfo", params)
                .map(s -> GsonUtil.json2Obj(s, TaskDetailInfo.class));
    }

    /**
     * The lookup code goes into the request's password field, and the request is posted without a
     * RequestObject wrapper. The reply is parsed as a MyTaskInfo.
     */
    public static Observable<MyTaskInfo> getTaskInfoByCode(String code) {
        FindTaskRequest findTaskRequest = new FindTaskRequest();
        findTaskRequest.setPassWord(code);
        return OkHttpManager.get().post("api/activity/findbypassword", findTaskRequest)
                .map(s -> GsonUtil.json2Obj(s, MyTaskInfo.class));
    }

    public static Observable<Long> getSystemTime() {
        // Reads currentTimestamp from the settings reply, and optLong yields 0 when that field is
        // absent. On a request or parse error the stream emits the device clock in seconds
        // instead, so 5000 ms becomes 5. Subscribers cannot tell server time from local time.
        return OkHttpManager.get().get("api/system/getappsettings", null)
                .map(s -> new JSONObject(s).optLong("currentTimestamp"))
                .onErrorReturnItem(System.currentTimeMillis() / 1000);
    }

    public static Observable<List<MarkerInfo>> getMarkList(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("activityId", activityId);
        return CacheManager.ins().get("api/mark/getbyactivity", params)
                .map(s -> GsonUtil.gson2List(s, MarkerInfo.class));
    }

    /**
     * A synchronous call for one page of position records between startTime and endTime, paged by
     * skipNum and maxCount. The trackId argument is sent as the activity id. Returns null when
     * postDirect gives null, so callers must check the result before using it.
     */
    public static TrackSyncResult reqTrackList(String trackId, String userId, String startTime, String endTime, int skipNum, int maxCount) {
        TrackSyncRequest trackSyncRequest = new TrackSyncRequest();
        trackSyncRequest.setActivityId(trackId);
        trackSyncRequest.setSyncBeginTime(startTime);
        trackSyncRequest.setSyncEndTime(endTime);
        trackSyncRequest.setSkipCount(skipNum);
        trackSyncRequest.setMaxResultCount(maxCount);
        trackSyncRequest.setUserId(userId);
        String result = OkHttpManager.get().postDirect("api/position/getlist", new RequestObject(trackSyncRequest));
        if (result == null) return null;
        return GsonUtil.json2Obj(result, TrackSyncResult.class);
    }

    public static String uploadOfflineTrack(List<UplocadLocationRequest> requests) {
        // Sends a batch of positions in one RequestObject and hands back whatever string
        // postDirect returns.
        return OkHttpManager.get().postDirect("api/position/upload", new RequestObject(requests));
    }

    public Observable<TaskTrackInfo> updateRecordTrack(TrackSummaryInfo trackInfo) {
        TrackUpdateRequest trackUpdateRequest = new TrackUpdateRequest();
        return null;
    }

    public static Observable<ClockInListResult> getClockInList(String taskId, String markId) {
        ClickInListRequest clickInListRequest = new ClickInListRequest();
        clickInListRequest.setActivityId(taskId);
        clickInListRequest.setActivityPointId(markId);
        // Always asks for only the first 500 clock-in records of the mark, so later records are
        // never fetched.
        clickInListRequest.setSkipCount(0);
        clickInListRequest.setMaxResultCount(500);
        return CacheManager.ins().post("api/activity/getclockindetail", new RequestObject(clickInListRequest))
                .map(s -> GsonUtil.json2Obj(s, ClockInListResult.class));
    }

    public static void clockIn(String taskId, String markId) {
        ClockInRequest clockInRequest = new ClockInRequest();
        clockInRequest.setActivityId(taskId);
        clockInRequest.setActivityPointId(markId);
        // Fire and forget: the reply is ignored and errors go to RxHelper.throwable(), so callers
        // get no signal of success or failure.
        OkHttpManager.get().post("api/activity/clockin", new RequestObject(clockInRequest))
                .subscribe(s -> {

                }, RxHelper.throwable());
    }

    /**
     * Posts a finished track summary. totalTime is in seconds and is sent as an HH:MM:SS string,
     * and totalSpeed is sent as the current speed. As with clockIn, the reply is dropped and
     * errors go to RxHelper.throwable().
     */
    public static void saveTrack(String taskId, String userId, String name,
                                 String type, float fastestSpeed,
                                 float totalMileage, float totalClimb, long totalTime, float totalSpeed) {
        // Example: totalTime 3725 gives hor 1, then 125 seconds remain, so minute is 2 and second
        // is 5, formatted as 01:02:05. %02d only pads the number, so 100 hours or more prints
        // three hour digits.
        int hor = (int) (totalTime / 3600);
        int minute = (int) ((totalTime % 3600) / 60);
        int second = (int) ((totalTime % 3600) % 60);
        String time = String.format("%02d:%02d:%02d", hor, minute, second);
        TrackSaveRequest trackSaveRequest = new TrackSaveRequest();
        trackSaveRequest.setActivityId(taskId);
        trackSaveRequest.setName(name);
        trackSaveRequest.setType(type);
        trackSaveRequest.setFastestSpeed(fastestSpeed);
        trackSaveRequest.setTotalMileage(totalMileage);
        trackSaveRequest.setTotalClimb(totalClimb);
        trackSaveRequest.setTotalTime(time);
        trackSaveRequest.setCurrentSpeed(totalSpeed);
        OkHttpManager.get().post("api/trail/save", new RequestObject(trackSaveRequest))
                .subscribe(s -> {

                }, RxHelper.throwable());

    }

    public static Observable<TrackSummaryResult> getTrackSumInfo(String trailId) {
        Map<String, String> params = new HashMap<>();
        params.put("trailId", trailId);
        // Fetches one trail's summary by its id through CacheManager.
        return CacheManager.ins().get("api/trail/get", params)
                .map(s -> GsonUtil.json2Obj(s, TrackSummaryResult.class));
    }

    public static Observable<List<TrackSummaryInfo>> getTrackSummaryList(String activityId) {
        TrackListRequest.ParametersBean parametersBean = new TrackListRequest.ParametersBean();
        parametersBean.setActivityId(activityId);
        parametersBean.setSkipCount(0);
        // Asks for at most 1000 trails of the activity in a single page. Each trail is then
        // converted into a TrackSummaryInfo.
        parametersBean.setMaxResultCount(1000);
        TrackListRequest trackListRequest = new TrackListRequest();
        trackListRequest.setParameters(parametersBean);
        return CacheManager.ins().post("api/trail/getlist", trackListRequest)
                .map(s -> {
                    TrackListResult result = GsonUtil.json2Obj(s, TrackListResult.class);
                    List<TrackSummaryInfo> list = new ArrayList<>();
                    // A totalCount of zero returns an empty list without reading getItems().
                    if (result.getTotalCount() > 0) {
                        for (TrackItemInfo2 item : result.getItems()) {
                            TrackSummaryInfo trackSummaryInfo = new TrackSummaryInfo();
                            // Speed and status are not taken from the item: each summary gets
                            // speed 0, record status 0 and paused. The item's totalTime arrives as
                            // a string and is converted by CommonUtils.parseTimeStr.
                            trackSummaryInfo.setSpeed(0f);
                            trackSummaryInfo.setUserId(item.getUserId());
                            trackSummaryInfo.setTime(CommonUtils.parseTimeStr(item.getTotalTime()));
                            trackSummaryInfo.setDistance(item.getTotalMileage());
                            trackSummaryInfo.setSumAltitude(item.getTotalClimb());
                            trackSummaryInfo.setMaxSpeed(item.getFastestSpeed());
                            trackSummaryInfo.setDataSource(item.getType());
                            trackSummaryInfo.setRecordStatus(0);
                            trackSummaryInfo.setPause(true);
                            list.add(trackSummaryInfo);
                        }
                    }
                    return list;
                });
    }

    public static Observable<String> invitePartner(String activityId, List<String> userIds, int memberType) {
        InvitePartnerRequest invitePartnerRequest = new InvitePartnerRequest();
        invitePartnerRequest.setActivityId(activityId);
        invitePartnerRequest.setInviteMemberType(memberType);
        invitePartnerRequest.setMemberIds(userIds);
        // Invites the listed users to the activity with the given member type and returns the raw
        // reply.
        return OkHttpManager.get().post("api/activity/invitepartner", new RequestObject(invitePartnerRequest));
    }

    /**
     * Fetches member rows for the activity and the given member ids, where one user may appear in
     * rows for several activities, and folds them into one TaskUser per user id. memberType is not
     * sent with the request; it is only passed to setupUserRole after merging.
     */
    public static Observable<List<TaskUser>> getTaskUserList(String activityId, int memberType, List<String> memberIds) {
        TaskUserRequest taskUserRequest = new TaskUserRequest();
        taskUserRequest.setActivityId(activityId);
        taskUserRequest.setMemberIds(memberIds);
        return CacheManager.ins().post("api/activity/getactivitymemberlist", new RequestObject(taskUserRequest))
                .map(s -> {
                    List<TaskUserInfo> list = GsonUtil.gson2List(s, TaskUserInfo.class);
                    // The map is keyed by user id, so repeated rows for one user update the same
                    // TaskUser. The returned list follows HashMap order, not the order of the
                    // reply.
                    HashMap<String, TaskUser> taskUserHashMap = new HashMap<>();
                    List<TaskUser> taskUserList = new ArrayList<>();
                    if (list != null && !list.isEmpty()) {
                        for (TaskUserInfo info : list) {
                            TaskUser user = taskUserHashMap.get(info.getUserData().getId());
                            // When a user is first seen on a row for another activity, its remark
                            // name is cleared, so that activity's remark is not shown.
                            if (user == null) {
                                user = new TaskUser(info.getUserData());
                                taskUserHashMap.put(user.getId(), user);
                                if (!info.getActivityId().equals(activityId)) {
                                    user.setActivityRemarkName(null);
                                }
                            }
                            // A row for the requested activity always sets the remark name,
                            // whichever row came first. For example, rows for Y and then X, with X
                            // requested, end with X's remark.
                            if (info.getActivityId().equals(activityId)) {
                                //如果是当前任务的数据
                                user.setActivityRemarkName(info.getUserData().getActivityRemarkName());
                            }
                            // For the entry where isSelf() is true, the requested activity becomes
                            // its current task id.
                            if (user.isSelf()) {
                                //如果是自己,就设置当前任务ID为自己的
                                user.setCurrentTaskId(activityId);
                            }
                            // Each row adds one TaskRole, so a user with rows in three activities
                            // ends with three entries in getTaskRoleList().
                            TaskUser.TaskRole taskRole = new TaskUser.TaskRole();
                            taskRole.taskId = info.getActivityId();
                            taskRole.userRole = info.getType();
                            taskRole.taskLevel = info.getLevel();
                            // ROLE_ONLOOKER 和 ROLE_RECURER 视为未参与
                            taskRole.isJoinTask = !(taskRole.userRole == UserInfo.ROLE_ONLOOKER || taskRole.userRole == UserInfo.ROLE_RECURER);
                            // Onlooker and recurer roles, and role 0, count as not joined. Role 6
                            // is rewritten to 0 but stays joined, because the role-0 test runs
                            // before the rewrite; swapping these branches would change that.
                            if (taskRole.userRole == 0) taskRole.isJoinTask = false;
                            else if (taskRole.userRole == 6) {
                                taskRole.userRole = 0;
                                taskRole.isJoinTask = true;
                            }
                            user.getTaskRoleList().add(taskRole);
                            // Any row for the requested activity makes the user a task member, and
                            // nothing here resets that flag to false.
                            if (activityId.equals(info.getActivityId())) {
                                user.setTaskMember(true);
                            }
                            // Device details are copied only from a row whose device is marked as
                            // last bound. Otherwise the device fields stay as the TaskUser
                            // constructor left them.
                            if (info.getUserDevice() != null) {
                                if (info.getUserDevice().isLastBound()) {
                                    user.setDeviceId(info.getUserDevice().getDeviceId());
                                    user.setDeviceId(info.getUserDevice().getDeviceId());
                                    user.setDeviceInfo(info.getUserDevice());
                                    user.setBindDevice(true);
                                }
                            }
                        }
                        // setupUserRole runs only after all rows are merged, so it sees every
                        // TaskRole of each user. A null or empty reply gives an empty list.
                        taskUserList.addAll(taskUserHashMap.values());
                        for (TaskUser info : taskUserList) {
                            info.setupUserRole(activityId, memberType);
                        }
                    }
                    return taskUserList;
                });
    }

    public static Observable<String> exitTask(String activityId) {
        TaskExitRequest er = new TaskExitRequest();
        er.setActivityId(activityId);
        // Posts the exit request without a wrapper and returns the raw reply.
        return OkHttpManager.get().post("api/activity/exit", er);
    }

    /**
     * Pages chat messages from beginTime using skipCount and maxResultCount exactly as given, so
     * the caller tracks the paging.
     */
    public static Observable<ChatPagedResultInfo> getChatMessageList(String activityId, String beginTime, int skipCount, int maxResultCount) {
        GetChatListRequest getChatListRequest = new GetChatListRequest();
        getChatListRequest.setActivityId(activityId);
        getChatListRequest.setBeginTime(beginTime);
        getChatListRequest.setSkipCount(skipCount);
        getChatListRequest.setMaxResultCount(maxResultCount);
        return OkHttpManager.get().post("api/chat/getmessagelist", new RequestObject(getChatListRequest))
                .map(s -> GsonUtil.json2Obj(s, ChatPagedResultInfo.class));
    }

    /**
     * Downloads the voice data, decodes the body as Base64 text and writes the decoded bytes to
     * newFilePath, then emits that path.
     */
    public static Observable<String> getVoiceFile(String path, String newFilePath) {
        return OkHttpManager.get().downloadVoice(HttpConstants.fileUrl(path))
                .map(bytes -> {
                    // An empty body emits an empty string instead of a path, so callers must test
                    // for an empty string before using the result.
                    if (bytes.length != 0) {
                        // A failed write is thrown as an IOException, which the Observable
                        // delivers as an error instead of a path.
                        if (!FileIOUtils.writeFileFromBytesByChannel(newFilePath, ByteString.decodeBase64(new String(bytes)).toByteArray(), true)) {
                            throw new IOException("write voice file failed: " + newFilePath);
                        }
                        return newFilePath;
                    } else {
                        return "";
                    }
                });
    }

    public static Observable<OnLineUserResult> getOnlineUser(String activityId) {
        Map<String, String> params = new HashMap<>();
        // Posts the id as a map body under the lowercase key activityid, unlike the activityId key
        // used in the other calls.
        params.put("activityid", activityId);
        return OkHttpManager.get().post("api/activity/getonlineusers", params)
                .map(s -> GsonUtil.json2Obj(s, OnLineUserResult.class));

    }


    public static Observable<List<LastLocationResult.ItemsBean>> getUserLastLocation(String taskId, List<String> selectedMembersIds) {
        LastLocationRequest request = new LastLocationRequest();
        request.setActivityId(taskId);
        request.setMemberIds(selectedMembersIds);
        // Posts the request object without a wrapper and returns only the items list of the reply.
        return CacheManager.ins().post("api/activity/getlastlocation", request)
                .map(s -> {
                    LastLocationResult result = GsonUtil.json2Obj(s, LastLocationResult.class);
                    return result.getItems();
                });
    }

    /**
     * Turns the flat sub-activity reply into a list ordered depth first under the requested
     * activity.
     */
    public static Observable<List<TaskListInfo>> getSubTaskList(String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("activityId", activityId);
        return CacheManager.ins().get("api/activity/getsubactivitylist", params)
                .map(s -> {
                    List<TaskListInfo> listInfos = GsonUtil.gson2List(s, TaskListInfo.class);
                    // Groups items by parent id, keeping the reply order inside each group.
                    Map<String, List<TaskListInfo>> taskListInfoHashMap = new HashMap<>();
                    for (TaskListInfo item : listInfos) {
                        String id = item.getParentId();
                        if (taskListInfoHashMap.containsKey(id)) {
                            taskListInfoHashMap.get(id).add(item);
                        } else {
                            List<TaskListInfo> infos = new ArrayList<>();
                            infos.add(item);
                            taskListInfoHashMap.put(id, infos);
                        }
                    }
                    List<TaskListInfo> sortList = new ArrayList<>();
                    // The walk starts at the requested activity, so any item whose parent chain
                    // does not reach it is left out.
                    sortSubTaskList(sortList, activityId, taskListInfoHashMap);
                    return sortList;
                });

    }

    /**
     * Appends each child and then recurses into it before moving to the next sibling. For children
     * B and C of A, with D under B, the result is B, D, C. An id with no children adds nothing.
     */
    private static void sortSubTaskList(List<TaskListInfo> sortList, String parentId, Map<String, List<TaskListInfo>> taskListInfoHashMap) {
        if (taskListInfoHashMap.containsKey(parentId)) {
            List<TaskListInfo> children = taskListInfoHashMap.get(parentId);
            for (TaskListInfo info : children) {
                sortList.add(info);
                sortSubTaskList(sortList, info.getId(), taskListInfoHashMap);
            }
        }
    }

    public static Observable<String> deleteAccount() {
        // Posts the deregister request with no body object and returns the raw reply.
        return OkHttpManager.get().post("api/profile/deregister", null);
    }

    public static Observable<String> uploadLastLocation(WsMsgBean.DeviceLocationBean locationBean) {
        // Wraps the device location in a RequestObject and posts it to the chat location endpoint.
        return OkHttpManager.get().post("api/chat/uploadlastlocation", new RequestObject(locationBean));
    }

    public static Observable<String> inTask(String taskId) {
        Map<String, String> params = new HashMap<>();
        params.put("activityId", taskId);
        // Sends a GET with the activity id and returns the reply string without reading it.
        return OkHttpManager.get().get("api/activity/inactivity", params);
    }

    public static Observable<String> getOperationInstruction() {
        OperationInstructionRequest request = new OperationInstructionRequest();
        // Fetches up to 1000 entries of the fixed OperationInstructions category and returns them
        // as a raw string.
        request.setCategoryCode("OperationInstructions");
        request.setSkipCount(0);
        request.setMaxResultCount(1000);
        return OkHttpManager.get().post("api/content/getlist", request);
    }
}
