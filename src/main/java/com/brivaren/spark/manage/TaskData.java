/*
 * Holds the in-memory state of one task: its info, its early warning, its users keyed by user id,
 * its check-in points, its arrival ranking, its equipment and its sub-tasks. init fills the task
 * info and equipment from a TaskDetailInfo, and the other collections are filled by callers
 * through setUser or through the lists the getters return as live references. Questions about "my"
 * user use SparkApplication.getUserInfo() to find that user's entry in the map. From there the
 * class works out whether a track is being recorded, which unreached point is nearest, which radio
 * frequency the task uses and whether this user must answer a rescue.
 */
package com.brivaren.spark.manage;

import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.StringUtils;
import com.brivaren.BluetoothCommHelper;
import com.brivaren.common.util.CommonLog;
import com.brivaren.common.util.PreferenceUtil;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.map.AMapUtils;
import com.brivaren.spark.pojo.DirectionInfo;
import com.brivaren.spark.pojo.EarlyWarningInfo;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.pojo.MarkerInfo;
import com.brivaren.spark.pojo.MyTaskInfo;
import com.brivaren.spark.pojo.TaskDetailInfo;
import com.brivaren.spark.pojo.TaskListInfo;
import com.brivaren.spark.pojo.TaskPointInfo;
import com.brivaren.spark.pojo.TaskPointRankInfo;
import com.brivaren.spark.pojo.TaskUser;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.UserInfo;
import com.brivaren.spark.pojo.bean.LocationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 任务数据
 * 
 */
public class TaskData {
	private static final String TAG = TaskData.class.getSimpleName();

	/**
	 * Created on the first init and reused by later ones; setTaskInfo can replace it, and it stays
	 * null until one of the two runs, which getTaskId checks for.
	 */
	MyTaskInfo taskInfo;
	EarlyWarningInfo earlyWarningInfo;
	DirectionInfo directionInfoStart = null;
	DirectionInfo directionInfoEnd = null;
	float validDistance = 50;
	/**
	 * Keyed by TaskUser id, so setUser with an id already present replaces the older entry instead
	 * of adding a second one.
	 */
	Map<String, TaskUser> userMap = new HashMap<>();
	/**
	 * Entries of type 0 count as the target point in getTargetTaskPoint and addReachTargetUser.
	 */
	List<TaskPointInfo> taskPointList = new ArrayList<>();
	List<MarkerInfo> markerList = new ArrayList<>();
	List<TaskPointRankInfo> taskPointRankList = new ArrayList<>();
	/**
	 * Holds at most one entry per user id, in the order addReachTargetUser was called, so list
	 * position is arrival order.
	 */
	List<TaskPointRankInfo> rankingList = new ArrayList<>();
	List<EquipmentInfo> equipmentList = new ArrayList<>();
	List<TaskListInfo> subTaskList = new LinkedList<>();
	int groupdId;

	/**
	 * 系统时间基准偏移
	 */
	long systemTimeFix;
	/**
	 * 是否已经通知结束任务
	 */
	boolean isNotifyTaskEnd;

	public TaskData() {
	}

	/**
	 * Must run before the task id is known to the other methods; calling it again refreshes
	 * taskInfo in place and rebuilds the equipment list.
	 */
	public void init(TaskDetailInfo taskDetail) {
		CommonLog.i(TAG, "init()");
		if (taskInfo == null) {
			taskInfo = new MyTaskInfo();
		}
		taskInfo.initByDetailInfo(taskDetail);
		earlyWarningInfo = taskDetail.getEarlyWarning();
		//设置设备信息
		equipmentList.clear();
		for (TaskDetailInfo.ActivityEquipmentsBean bean : taskDetail.getActivityEquipments()) {
			EquipmentInfo equipmentInfo = new EquipmentInfo();
			equipmentInfo.setId(bean.getEquipmentId());
			equipmentInfo.setName(bean.getEquipmentName());
			equipmentInfo.setContent(bean.getEquipmentContent());
			equipmentInfo.setImages(bean.getEquipmentImages());
			equipmentInfo.setTags(bean.getEquipmentTags());
			equipmentInfo.setUpdateTime(bean.getUpdateTime());
			equipmentList.add(equipmentInfo);
		}
		// The end-of-task notification flag is read from preferences under the task id, defaulting
		// to false when nothing is stored.
		isNotifyTaskEnd = PreferenceUtil.getBoolean(taskInfo.getId(), false);
	}

	public void setTaskInfo(MyTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	public MyTaskInfo getMyTaskInfo() {
		return taskInfo;
	}

	public void setUser(TaskUser userInfo) {
		userMap.put(userInfo.getId(), userInfo);
	}

	public TaskUser delUser(String userId) {
		return userMap.remove(userId);
	}

	public TaskUser getUserInfo(String userId) {
		return userMap.get(userId);
	}

	/**
	 * Returns null both when no user is logged in and when the logged-in user has no entry in
	 * userMap.
	 */
	public TaskUser getMyUser() {
		if (SparkApplication.getUserInfo() == null) {
			return null;
		}
		return getUserInfo(SparkApplication.getUserInfo().getId());
	}

	/**
	 * Returns the first match in HashMap iteration order; deviceId must be non-null, because
	 * equals is called on it.
	 */
	public TaskUser getUserByDeviceId(String deviceId) {
		for (TaskUser userInfo : userMap.values()) {
			if (deviceId.equals(userInfo.getDeviceId())) {
				return userInfo;
			}
		}
		return null;
	}

	/**
	 * 获取仅设备用户
	 * 
	 * @param deviceId
	 * @return
	 */
	public TaskUser getDeviceUser(String deviceId) {
		if (StringUtils.isEmpty(deviceId)) {
			return null;
		}
		for (TaskUser userInfo : userMap.values()) {
			// A device-only user is one whose name starts with "设备用户", whose device id matches and
			// who has no phone number.
			if (userInfo.getName().startsWith("设备用户") && userInfo.getDeviceId().equals(deviceId) && userInfo.getPhoneNumber() == null) {
				return userInfo;
			}
		}
		return null;
	}

	public List<MarkerInfo> getMarkerList() {
		return markerList;
	}

	public List<TaskPointInfo> getTaskPointList() {
		return taskPointList;
	}

	public List<TaskPointRankInfo> getTaskPointRankList() {
		return taskPointRankList;
	}

	public List<EquipmentInfo> getEquipmentList() {
		return equipmentList;
	}

	/**
	 * Returns the first type-0 point in list order, or null when the list has none.
	 */
	public TaskPointInfo getTargetTaskPoint() {
		for (TaskPointInfo taskPointInfo : taskPointList) {
			if (taskPointInfo.getType() == 0) {
				return taskPointInfo;
			}
		}
		return null;
	}

	public boolean deleteTaskPoint(String id) {
		for (TaskPointInfo taskPointInfo : taskPointList) {
			if (taskPointInfo.getId().equals(id)) {
				// Returning right after remove ends the loop, so the for-each never advances over
				// the changed list and no ConcurrentModificationException is thrown.
				return taskPointList.remove(taskPointInfo);
			}
		}
		return false;
	}

	/**
	 * 判断是否正在记录坐标
	 * 
	 * @return
	 */
	public boolean isRecordGps() {
		// True only while my user has joined, has a summary, has record status 1 and is not
		// paused; isTrackRecording below is the same check but ignores pause.
		TaskUser myUserInfo = getMyUser();
		if (myUserInfo != null && myUserInfo.isJoinTask()) {
			TrackSummaryInfo summaryInfo = myUserInfo.getTrackSummary();
			if (summaryInfo == null) {
				return false;
			}
			if (summaryInfo.getRecordStatus() == 1 && !summaryInfo.isPause()) {
				return true;
			}
		}
		return false;
	}

	public boolean isTrackRecording() {
		TaskUser myUserInfo = getMyUser();
		if (myUserInfo != null && myUserInfo.isJoinTask()) {
			TrackSummaryInfo summaryInfo = myUserInfo.getTrackSummary();
			if (summaryInfo != null && summaryInfo.getRecordStatus() == 1) {
				return true;
			}
		}
		return false;
	}

	public void setGroupdId(int groudId) {
		this.groupdId = groudId;
	}

	public int getGroupdId() {
		return groupdId;
	}


	public TrackSummaryInfo getMyTrackSummaryInfo() {
		TaskUser myUserInfo = getMyUser();
		if (myUserInfo == null) {
			return null;
		}
		return myUserInfo.getTrackSummary();
	}

	public void setTrackSummary(TrackSummaryInfo trackSummartInfo) {
		// A summary without a user id, or for a user not in userMap, is dropped without any error.
		if (trackSummartInfo == null || StringUtils.isEmpty(trackSummartInfo.getUserId())) {
			return;
		}
		TaskUser userInfo = getUserInfo(trackSummartInfo.getUserId());
		if (userInfo == null) {
			return;
		}
		userInfo.setTrackSummary(trackSummartInfo);
	}

	/**
	 * 根据定位信息获取最近的未完成打卡点（包括目标点）
	 * 
	 * @param latLng
	 * @return
	 */
	public TaskPointInfo getNearlyUnfinishedTaskPoint(LatLng latLng) {
		// Seeds the search with the target point when it is unreached, then scans every unreached
		// point and keeps strictly closer ones. Example: target 300 m away, A 120 m, B 120 m, in
		// that list order: A replaces the target and B does not, because 120 is not less than 120.
		// Returns null when every point is reached or there are none.
		TaskPointInfo tmpTaskPoint = null;
		float distance = 0;
		// 获取目标点
		TaskPointInfo targetTaskPoint = getTargetTaskPoint();
		if (targetTaskPoint != null && !targetTaskPoint.isReach()) {
			DPoint start = new DPoint(latLng.latitude, latLng.longitude);
			DPoint end = new DPoint(targetTaskPoint.getLatitude(), targetTaskPoint.getLongitude());
			tmpTaskPoint = targetTaskPoint;
			distance = AMapUtils.calculateLineDistance(start, end);
		}

		for (TaskPointInfo taskPoint : taskPointList) {
			if (taskPoint.isReach()) {
				continue;
			}
			if (tmpTaskPoint == null) {
				DPoint start = new DPoint(latLng.latitude, latLng.longitude);
				DPoint end = new DPoint(taskPoint.getLatitude(), taskPoint.getLongitude());
				tmpTaskPoint = taskPoint;
				distance = AMapUtils.calculateLineDistance(start, end);
			} else {
				DPoint start = new DPoint(latLng.latitude, latLng.longitude);
				DPoint end = new DPoint(taskPoint.getLatitude(), taskPoint.getLongitude());
				float tmpDis = AMapUtils.calculateLineDistance(start, end);
				if (tmpDis < distance) {
					distance = tmpDis;
					tmpTaskPoint = taskPoint;
				}
			}

		}

		return tmpTaskPoint;
	}

	/**
	 * 获取绑定了设备的用户
	 * 
	 * @return
	 */
	public List<String> getBindDeviceList() {
		List<String> userIdList = new ArrayList<>();
		for (UserInfo userInfo : userMap.values()) {
			if (userInfo.isBindDevice()) {
				userIdList.add(userInfo.getId());
			}
		}
		return userIdList;
	}

	/**
	 * 根据ID获取打卡点
	 * 
	 * @param id
	 * @return
	 */
	public TaskPointInfo getTaskPoint(String id) {
		for (TaskPointInfo taskPointInfo : taskPointList) {
			if (taskPointInfo.getId().equals(id)) {
				return taskPointInfo;
			}
		}
		return null;
	}

	/**
	 * 添加到达目标点的用户信息
	 * 
	 * @param userInfo
	 * @param taskPoint
	 * @param timestamp
	 */
	public void addReachTargetUser(UserInfo userInfo, TaskPointInfo taskPoint, long timestamp) {
		// Only the target point (type 0) is ranked; other points are ignored.
		if (taskPoint.getType() != 0) {
			return;
		}

		// A user already ranked keeps their first arrival time; later calls for them do nothing.
		for (TaskPointRankInfo pointRankInfo : rankingList) {
			if (pointRankInfo.getUser().getId().equals(userInfo.getId())) {
				return;
			}
		}
		TaskPointRankInfo pointRankInfo = new TaskPointRankInfo();
		pointRankInfo.setUser(userInfo);
		pointRankInfo.setReachTime(timestamp);
		rankingList.add(pointRankInfo);
	}

	public int getTaskUserCount() {
		int count = 0;
		for (TaskUser userInfo : userMap.values()) {
			// Counts joined task members and leaves out device-only users.
			if (userInfo.isTaskMember() && userInfo.isJoinTask() && !isDeviceUser(userInfo)) {
				count++;
			}
		}
		return count;
	}

	public boolean isDeviceUser(UserInfo userInfo) {
		// Unlike getDeviceUser, this only needs a non-null device id rather than a particular one.
		return userInfo.getName().startsWith("设备用户") && userInfo.getDeviceId() != null && userInfo.getPhoneNumber() == null;
	}

	public String getTaskId() {
		if (taskInfo == null) {
			return null;
		}
		return taskInfo.getId();
	}

	public long getSystemTimeFix() {
		return systemTimeFix;
	}

	public List<TaskPointRankInfo> getRankingList() {
		return rankingList;
	}

	/**
	 * 获取用户最后一次定位信息
	 * 
	 * @param userId
	 * @return
	 */
	public LocationBean getLastLocation(String userId) {
		TaskUser userInfo = getUserInfo(userId);
		if (userInfo != null) {
			return userInfo.getLastLocation();
		}
		return null;
	}

	public Map<String, TaskUser> getUserInfoMap() {
		return userMap;
	}

	/**
	 * 获取对讲设备频率
	 *
	 * @return
	 */
	public String getTaskFreq() {
		// Refreshes my own binding state and device info first, so the scan below sees current
		// values for this user.
		UserInfo myUserInfo = getMyUser();
		if (myUserInfo != null) {
			//设置设备状态
			myUserInfo.setBindDevice(BluetoothCommHelper.get().isConnected());
			// getUserInfo() cannot be null here, because getMyUser returned a user found through
			// it.
			myUserInfo.setDeviceInfo(SparkApplication.getUserInfo().getDeviceInfo());
		}
		for (UserInfo userInfo : userMap.values()) {
			// The first joined creator or manager with a bound device and device info wins, in
			// HashMap order, so when both exist which one is returned depends on map iteration
			// order.
			if (userInfo.isJoinTask() && userInfo.getUserRole() == UserInfo.ROLE_CREATER && userInfo.getDeviceInfo() != null && userInfo.isBindDevice()) {
				return userInfo.getDeviceInfo().getTransmitFrequency();
			} else if (userInfo.isJoinTask() && userInfo.getUserRole() == UserInfo.ROLE_MANAGER && userInfo.getDeviceInfo() != null && userInfo.isBindDevice()) {
				return userInfo.getDeviceInfo().getTransmitFrequency();
			}
		}
		return null;
	}

	public void setTaskPoint() {
	}

	public List<TaskListInfo> getSubTaskList() {
		return subTaskList;
	}

	public TaskListInfo getSubTaskById(String taskId) {
		// Returns null for an empty list; otherwise the first sub-task whose id equals taskId.
		if (subTaskList.isEmpty()) {
			return null;
		}
		for (TaskListInfo taskListInfo : subTaskList) {
			if (taskListInfo.getId().equals(taskId)) {
				return taskListInfo;
			}
		}
		return null;
	}
	
	/**
	 * 校验用户是否需要救援
	 */
	public boolean isNeedToRescue() {
		//只有救援队的人需要
		UserInfo myUserInfo = getMyUser();
		if (myUserInfo == null || !myUserInfo.isRecurer()) {
			return false;
		}
		
		if (earlyWarningInfo==null) {
			return false;
		}
		if (!earlyWarningInfo.getRescueOrEmergencyUserId().equals(myUserInfo.getId())) {
			return false;
		}
		
		UserInfo userInfo = getUserInfo(earlyWarningInfo.getMemberId());
		if (userInfo == null) {
			return false;
		}
		if (userInfo.getEarlyWarningStatus()!=UserInfo.WARNING_CONFIRM) {
			return false;
		}
		return true;
	}
}
