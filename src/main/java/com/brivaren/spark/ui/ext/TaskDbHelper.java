/*
 * Reads and writes the local track database for an activity: per-user track summaries, single
 * location points, and records of the time spans that have been synced. The DAOs come from the
 * DbManager singleton when the class loads, though several methods fetch them again from DbManager
 * on each call. Points are appended with random ids and read back in creation-time order. Sync
 * records are only appended and are read back as their latest end time. Points are deleted either
 * by task and user or by a span of sync times.
 */
package com.brivaren.spark.ui.ext;

import com.brivaren.common.util.CommonLog;
import com.brivaren.db.DbManager;
import com.brivaren.db.dao.TrackDao;
import com.brivaren.db.dao.TrackSummaryDao;
import com.brivaren.db.model.SyncTrackModel;
import com.brivaren.db.model.SyncTrackModelDao;
import com.brivaren.db.model.TrackModel;
import com.brivaren.db.model.TrackModelDao;
import com.brivaren.db.model.TrackSummaryModel;
import com.brivaren.db.model.TrackSummaryModelDao;
import com.brivaren.spark.pojo.TrackSummaryInfo;
import com.brivaren.spark.pojo.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TaskDbHelper {

    /**
     * These static fields are resolved once when the class loads, so DbManager must be ready
     * before this class is first used.
     */
    private static TrackSummaryDao trackSummarydao = DbManager.getInstance().getTrackSummaryDao();

    private static TrackDao trackDao = DbManager.getInstance().getTrackDao();
    private static SyncTrackModelDao syncTrackModelDao = DbManager.getInstance().getmDaoSession().getSyncTrackModelDao();

    /**
     * Loads each summary of the task that has a user id and copies its stored fields into a
     * TrackSummaryInfo. With no rows the result is an empty list.
     */
    public static List<TrackSummaryInfo> getTrackSummaryList(String taskId) {
        List<TrackSummaryModel> models = trackSummarydao.queryBuilder()
                .where(TrackSummaryModelDao.Properties.TaskId.eq(taskId),
                        TrackSummaryModelDao.Properties.UserId.isNotNull())
                .list();
        List<TrackSummaryInfo> list = new ArrayList<>();
        if (!models.isEmpty()) {
            for (TrackSummaryModel item : models) {
                TrackSummaryInfo info = new TrackSummaryInfo();
                info.setDistance(item.getDistance());
                info.setTime(item.getAllTime());
                info.setMaxSpeed(item.getMaxSpeed());
                info.setLastUpdateTime(item.getUpdateTime());
                info.setRecordStatus(item.getTrackStatus());
                info.setSumAltitude(item.getSumAltitude());
                info.setDataSource(item.getDataSource());
                info.setUserId(item.getUserId());
                list.add(info);
            }
        }
        return list;
    }

    public static TrackSummaryInfo getUserTrackSummary(String taskId, String userId) {
        // unique() returns null when no row matches and fails when more than one summary exists
        // for the task and user.
        TrackSummaryModel trackSummaryModel = trackSummarydao.queryBuilder()
                .where(TrackSummaryModelDao.Properties.TaskId.eq(taskId),
                        TrackSummaryModelDao.Properties.UserId.eq(userId))
                .unique();
        if (trackSummaryModel != null) {
            TrackSummaryInfo info = new TrackSummaryInfo();
            info.setDistance(trackSummaryModel.getDistance());
            info.setTime(trackSummaryModel.getAllTime());
            info.setMaxSpeed(trackSummaryModel.getMaxSpeed());
            info.setLastUpdateTime(trackSummaryModel.getUpdateTime());
            info.setRecordStatus(trackSummaryModel.getTrackStatus());
            info.setSumAltitude(trackSummaryModel.getSumAltitude());
            info.setDataSource(trackSummaryModel.getDataSource());
            info.setUserId(trackSummaryModel.getUserId());
            return info;
        }
        return null;
    }

    /**
     * Inserts or updates the summary for the team and user. A null summary is ignored, and a null
     * user id throws.
     */
    public static void updateTrackSummary(TrackSummaryInfo summaryInfo, String teamId) {
        if (summaryInfo != null) {
            if (summaryInfo.getUserId() == null) {
                throw new IllegalArgumentException("用户id不能为空");
            }
            TrackSummaryModel trackSummaryModel = DbManager.getInstance().getTrackSummaryDao()
                    .getTrackSummary(teamId, summaryInfo.getUserId());
            // When no row exists, a new model with a null _id is filled in, and that model is
            // inserted later.
            if (trackSummaryModel == null)
                trackSummaryModel = new TrackSummaryModel();
            // Time is narrowed to int and distance to float for storage.
            trackSummaryModel.setAllTime((int) summaryInfo.getTime());
            trackSummaryModel.setDistance((float) summaryInfo.getDistance());
            trackSummaryModel.setSpeed(trackSummaryModel.getSpeed());
            trackSummaryModel.setMaxSpeed(summaryInfo.getMaxSpeed());
            trackSummaryModel.setDataSource(summaryInfo.getDataSource());
            trackSummaryModel.setSumAltitude(summaryInfo.getSumAltitude());
            trackSummaryModel.setUpdateTime(summaryInfo.getLastUpdateTime());
            trackSummaryModel.setTaskId(teamId);
            trackSummaryModel.setUserId(summaryInfo.getUserId());
            trackSummaryModel.setAllTime((int) summaryInfo.getTime());
            trackSummaryModel.setTrackStatus(summaryInfo.getRecordStatus());
            // A null _id means the model did not come from the table, and that decides between
            // insert and update.
            if (trackSummaryModel.get_id() == null) {
                DbManager.getInstance().getTrackSummaryDao().insert(trackSummaryModel);
            } else {
                DbManager.getInstance().getTrackSummaryDao().update(trackSummaryModel);
            }
        }
    }

    /**
     * Returns the user's stored points for the task in ascending creation-time order, as
     * LocationBean values flagged as recorded.
     */
    public static List<LocationBean> getUserTrackList(String taskId, String userId, boolean self) {
        CommonLog.i(TaskDbHelper.class.getSimpleName(), String.format("taskId:%s # userId:%s", taskId, userId));
        List<TrackModel> trackModels = DbManager.getInstance().getTrackDao().queryBuilder()
                .where(TrackModelDao.Properties.TeamId.eq(taskId),
                        TrackModelDao.Properties.UserId.eq(userId))
                .orderAsc(TrackModelDao.Properties.CreateTime)
                .list();
        List<LocationBean> list = new ArrayList<>();
        if (trackModels.size() > 0) {
            TrackModel last = null;
            for (TrackModel item : trackModels) {
                // Drops a row whose creation time equals that of the last kept row, so times 10,
                // 10, 12 give two beans. saveLocationToDb gives every insert a new UUID, so
                // repeated points are removed only here.
                if (last == null || last.getCreateTime() != item.getCreateTime()) {
                    LocationBean bean = new LocationBean();
                    bean.setUserId(userId);
                    bean.setTime(item.getCreateTime());
                    bean.setLatitude(item.getLatitude());
                    bean.setLongitude(item.getLongitude());
                    bean.setRecord(true);
                    bean.setGroupId(item.getGroupId());
                    list.add(bean);
                    last = item;
                }
            }
        }
        return list;
    }

    /**
     * @param taskId
     * @param locationBean 保存轨迹到本地
     */
    public static void saveLocationToDb(String taskId, LocationBean locationBean) {
        // Both checks run before any write, so a point with no user id or with time 0 is rejected
        // with an IllegalArgumentException and nothing is stored.
        if (locationBean.getUserId() == null) {
            throw new IllegalArgumentException("用户id不能为空");
        }
        if (locationBean.getTime() == 0) {
            throw new IllegalArgumentException("位置时间不能为空");
        }
        TrackModel model = new TrackModel();
        // The random UUID key means every call inserts a new row, even for a point that is already
        // stored.
        model.set_id(UUID.randomUUID().toString());
        model.setUserId(locationBean.getUserId());
        model.setTeamId(taskId);
        model.setAccuracy(locationBean.getAccuracy());
        model.setLatitude(locationBean.getLatitude());
        model.setLongitude(locationBean.getLongitude());
        model.setAltitude(locationBean.getAltitude());
        model.setCreateTime(locationBean.getTime());
        // The point's upload time is stored as syncTime, which is the field deleteTrack filters
        // on.
        model.setSyncTime(locationBean.getUpLoadTime());
        model.setGroupId(locationBean.getGroupId());
        trackDao.insert(model);

    }

    public static int getMaxGroupId(String teamId, String userId) {
        // Delegates to TrackDao to get the highest group id stored for the team and user.
        return trackDao.getMaxGroupId(teamId, userId);
    }

    /**
     * @param taskId
     * @return 获取最后轨迹同步时间（本地记录）
     */
    public static long getLastSyncTrackTime(String taskId) {

        // Takes the task's sync record with the largest end time, or returns 0 when there is none.
        SyncTrackModel lastTrack = syncTrackModelDao.queryBuilder()
                .where(SyncTrackModelDao.Properties.TaskId.eq(taskId))
                .orderDesc(SyncTrackModelDao.Properties.EndTime)
                .limit(1)
                .build()
                .unique();
        if (lastTrack != null) {
            return lastTrack.getEndTime();
        }
        return 0;
    }

    /**
     * @param taskId
     * @param userId
     * @return 获取用户最后轨迹点时间（本地轨迹库）
     */
    public static long getUserLastPositionTime(String taskId, String userId) {
        // Takes the newest point by creation time, or returns 0 when the user has no points for
        // the task.
        TrackModel trackModel = trackDao.queryBuilder()
                .where(TrackModelDao.Properties.TeamId.eq(taskId)
                        , TrackModelDao.Properties.UserId.eq(userId))
                .orderDesc(TrackModelDao.Properties.CreateTime)
                .limit(1).build().unique();
        if (trackModel != null) {
            return trackModel.getCreateTime();
        }
        return 0;
    }

    /**
     * Appends a new sync record on every call and keeps the older ones; getLastSyncTrackTime then
     * reads the largest end time.
     */
    public static void saveSyncTrackTime(String taskId, long startTime, long endTime) {
        SyncTrackModel model = new SyncTrackModel();
        model.setTaskId(taskId);
        model.setStartTime(startTime);
        model.setEndTime(endTime);
        syncTrackModelDao.insert(model);
    }

    /**
     * @param startTime
     * @param endTime
     * @return 根据时间段删除轨迹
     */
    public static int deleteTrack(String taskId, long startTime, long endTime) {
        // Start is raised to at least 1000 and end to at least start, and both bounds are
        // exclusive. So start 0 and end 500 become 1000 to 1000 and delete nothing. Points with a
        // syncTime of 1000 or less are never removed here.
        if (startTime <= 1000) {
            startTime = 1000;
        }
        if (endTime < startTime) {
            endTime = startTime;
        }
        List<TrackModel> models = trackDao.queryBuilder()
                .where(TrackModelDao.Properties.TeamId.eq(taskId),
                        TrackModelDao.Properties.SyncTime.gt(startTime),
                        TrackModelDao.Properties.SyncTime.lt(endTime))
                .build()
                .list();
        if (models != null && !models.isEmpty()) {
            // Deletes the matched points in one transaction and returns how many there were.
            trackDao.deleteInTx(models);
            return models.size();
        }
        return 0;
    }

    public static int deleteUserTrack(String taskId, String userId) {
        // Removes every point of the user in the task in one transaction and returns the count,
        // which is 0 when there are none.
        List<TrackModel> models = trackDao.queryBuilder()
                .where(TrackModelDao.Properties.TeamId.eq(taskId),
                        TrackModelDao.Properties.UserId.eq(userId))
                .build()
                .list();
        if (models != null && !models.isEmpty()) {
            trackDao.deleteInTx(models);
        }
        return models.size();
    }
}
