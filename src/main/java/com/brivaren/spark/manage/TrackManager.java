/*
 * Keeps the local track database and the server in step. syncDataOb runs on an IO thread: it
 * uploads the task's offline points in batches of 500, downloads server points from the last
 * stored sync time in pages of 1000, and emits counts of both on the main thread. Each downloaded
 * page is filtered, so points older than a listed user's last stored position are dropped, and is
 * then inserted with the page's minimum and maximum sync times saved for the task. isSyncIng lets
 * only one sync run at a time.
 */
package com.brivaren.spark.manage;

import com.brivaren.common.util.CommonLog;
import com.brivaren.db.DbManager;
import com.brivaren.db.dao.TrackDao;
import com.brivaren.db.model.TrackModel;
import com.brivaren.spark.http.request.UplocadLocationRequest;
import com.brivaren.spark.pojo.SyncDataInfo;
import com.brivaren.spark.pojo.result.TrackSyncResult;
import com.brivaren.spark.ui.ext.TaskApi;
import com.brivaren.spark.ui.ext.TaskDbHelper;
import com.brivaren.spark.util.CommonUtils;
import com.brivaren.spark.util.TimeFormatUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TrackManager {

    private static final String TAG = TrackManager.class.getSimpleName();
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS 'Z'");//转出utc时间格式
    private static SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    TrackDao dao = DbManager.getInstance().getTrackDao();
    private String taskId;
    private boolean isSyncIng = false;

    /**
     * 上传离线数据
     *
     * @param taskId
     * @return
     */
    private int uploadOfflineData(String taskId) {
        CommonLog.i(TAG, "uploadOfflineData");
        List<TrackModel> trackModels = dao.getOfflineData(taskId);
        int index = 0;
        int uploadCount = 500;

        while (index < trackModels.size()) {
            int startIndex = index;//第一条开始
            // Clamps the last batch to the list size so subList never goes past the end.
            int endIndex = index + uploadCount >= trackModels.size() ? trackModels.size() : index + uploadCount;//每批最多500条
            List<TrackModel> subList = trackModels.subList(startIndex, endIndex);
            String re = uploadTrack(subList);
            if (re == null) {
                CommonLog.w(TAG, "上传轨迹失败：" + subList.size());
                return -1;
            }
            // Stores the syncTime of 1 that uploadTrack set on each model, and only after the
            // server accepted the batch.
            dao.updateInTx(subList);
            index += uploadCount;

        }
        return trackModels.size();
    }

    /**
     * 下载历史数据
     *
     * @param taskId
     * @param userId
     * @param startTime
     * @param endTime
     * @return
     */
    private int loadHistoryData(String taskId, String userId, long startTime, long endTime, List<String> groupIds) {
        // Fetches pages by offset. Example: totalCount 2500 requests offsets 0, 1000 and 2000.
        // Returns the server's total from the first page, not the number kept after filtering, or
        // -1 when any page fails, with earlier pages already saved.
        CommonLog.i(TAG, "loadHistoryData()");
        String utc_start = TimeFormatUtil.Local2UTC(startTime);
        String utc_end = TimeFormatUtil.Local2UTC(endTime);

        int count = 1000;
        TrackSyncResult result = TaskApi.reqTrackList(taskId, userId, utc_start, utc_end, 0, count);//第一次请求
        if (result == null) {
            CommonLog.w(TAG, "同步数据失败");
            return -1;
        }
        //过滤掉时间戳早于用户最后定位时间的轨迹
        filterTrackResult(result, groupIds);

        saveToDb(result, endTime);
        if (count >= result.getTotalCount()) {
            return result.getTotalCount();
        }
        if (count < result.getTotalCount()) {

            for (int startCount = count; startCount < result.getTotalCount(); startCount += count) {
                TrackSyncResult tmp = TaskApi.reqTrackList(taskId, userId, utc_start, utc_end, startCount, count);
                if (tmp == null) {
                    CommonLog.w(TAG, "同步数据失败");
                    return -1;
                }
                //过滤掉无效轨迹
                filterTrackResult(tmp, groupIds);
                saveToDb(tmp, endTime);

            }
        }
        return result.getTotalCount();
    }

    public Observable<SyncDataInfo> syncDataOb(String taskId, long endTime, List<String> groupIds) {
        this.taskId = taskId;
        // The work runs only when subscribed, on Schedulers.io(), and the result is delivered on
        // the main thread.
        return Observable.create((ObservableEmitter<SyncDataInfo> e) -> {
            // When another sync is running, this one completes without emitting anything.
            if (isSyncIng) {
                e.onComplete();
                return;
            }
            isSyncIng = true;
            // Cleared however the sync ends, so a failed sync does not block every later one.
            try {
                //从上次同步的时间戳开始同步
                long range_start = TaskDbHelper.getLastSyncTrackTime(taskId);

                long range_end = endTime;
                long start = System.currentTimeMillis();

                // An upload failure gives -1 here, but the download still runs and the -1 is
                // reported in the result.
                int uploadCount = uploadOfflineData(taskId);
                // The download window ends 10 s after endTime, while the result and the log report
                // endTime itself.
                int downCount = loadHistoryData(taskId, null, range_start, range_end + 10 * 1000, groupIds);

                long end = System.currentTimeMillis();
                String logRangeStart = format2.format(new Date(range_start));
                String logRangeEnd = format2.format(new Date(range_end));
                CommonLog.i(TAG, String.format("轨迹同步完成。时间段[%s] - [%s],上传数据：%d,下载数据：%d,耗时:%dms", logRangeStart, logRangeEnd, uploadCount, downCount, (end - start)));

                SyncDataInfo info = new SyncDataInfo();
                info.setStartSyncTime(range_start);
                info.setEndSyncTime(range_end);
                info.setUploadCount(uploadCount);
                info.setDownCount(downCount);
                e.onNext(info);
                e.onComplete();
            } finally {
                isSyncIng = false;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保存到数据库中
     *
     * @param result
     * @param endTime
     */
    private void saveToDb(TrackSyncResult result, long endTime) {
        // Each item becomes a TrackModel with a new random UUID as its local id; the whole page is
        // inserted in one transaction.
        if (result != null && result.getItems() != null && !result.getItems().isEmpty()) {
            long minSycTime = 0;
            long maxSyncTime = 0;
            List<TrackModel> list = new ArrayList<>();
            // Taken from the first item's activity id, and it hides the taskId field.
            String taskId = null;
            for (TrackSyncResult.ItemsBean item : result.getItems()) {
                TrackModel model = new TrackModel();
                model.setCreateTime(CommonUtils.parseDateTime(item.getTime()));
                model.setSyncTime(CommonUtils.parseDateTime(item.getCreationTime()));
                model.setTeamId(item.getActivityId());
                model.setUserId(item.getUserId());
                model.setSpeed(item.getSpeed());
                model.setAccuracy(item.getAccuracy());
                model.setLatitude(item.getLatitude());
                model.setLongitude(item.getLongitude());
                model.setAltitude(item.getAltitude());
                model.set_id(UUID.randomUUID().toString());
                model.setGroupId(item.getGroupId());
                list.add(model);
                if (taskId == null) {
                    taskId = model.getTeamId();
                }
                // 0 means "not set yet", so the first item seeds both the minimum and the maximum.
                if (minSycTime == 0) {
                    minSycTime = model.getSyncTime();
                }
                if (maxSyncTime == 0) {
                    maxSyncTime = model.getSyncTime();
                }
                minSycTime = Math.min(minSycTime, model.getSyncTime());
                maxSyncTime = Math.max(maxSyncTime, model.getSyncTime());
                CommonLog.i("时间", String.format("下载时间：%S，时间戳%s", item.getTime(), model.getCreateTime() + ""));
            }
            if (list.size() > 0) {
                dao.insertInTx(list);
                // Records this page's sync-time range for the task; pages with no items write
                // nothing.
                TaskDbHelper.saveSyncTrackTime(taskId, minSycTime, maxSyncTime);
            }
        }
    }

    /**
     * 上传离线轨迹，失败时返回null
     *
     * @param list
     */
    private String uploadTrack(List<TrackModel> list) {
        // Builds one request per model with its creation time turned into UTC, and returns the
        // server's answer, or null on failure.
        List<UplocadLocationRequest> requestList = new ArrayList<>();
        for (TrackModel model : list) {
            UplocadLocationRequest request = new UplocadLocationRequest();
            request.setActivityId(model.getTeamId());
            request.setUserId(model.getUserId());
            request.setAccuracy(model.getAccuracy());
            request.setAltitude(model.getAltitude());
            request.setLatitude(model.getLatitude());
            request.setLongitude(model.getLongitude());
            request.setTime(CommonUtils.parseTime2Utc(model.getCreateTime()));
            request.setGroupId(model.getGroupId());
            requestList.add(request);
            // Set before the request is sent; it reaches the database only when uploadOfflineData
            // writes the batch back after a success.
            model.setSyncTime(1);//标记该轨迹已同步server
        }

        return TaskApi.uploadOfflineTrack(requestList);//同步server
    }

    /**
     * 过滤掉时间早于用户最后定位时间的点位
     *
     * @param result
     */
    private void filterTrackResult(TrackSyncResult result, List<String> groupIds) {
        // Nothing is filtered when groupIds is empty. Example: a stored last position at 10:00 for
        // id U removes U's items dated 09:59 and keeps those from 10:00 on.
        if (!groupIds.isEmpty() && result != null && result.getItems() != null && !result.getItems().isEmpty()) {
            List<TrackSyncResult.ItemsBean> removeItems = new ArrayList<>();//过滤数组
            for (int i = 0; i < groupIds.size(); i++) {
                // The activity id of the first item is used for the lookup of every id.
                long curValidTime = TaskDbHelper.getUserLastPositionTime(result.getItems().get(0).getActivityId(), groupIds.get(i));

                for (TrackSyncResult.ItemsBean item : result.getItems()) {
                    long itemTime = CommonUtils.parseDateTime(item.getTime());
                    if (item.getUserId().equals(groupIds.get(i)) && itemTime < curValidTime) {
                        removeItems.add(item);
                    }
                }
            }

            // Removal waits until both loops finish, so the list is not changed while it is
            // iterated.
            result.getItems().removeAll(removeItems);
        }
    }
}
