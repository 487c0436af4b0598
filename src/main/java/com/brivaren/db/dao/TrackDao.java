/*
 * Extends the generated track_model DAO with team-scoped queries: the latest sync time, rows not
 * yet synced (sync_time 0), one user's rows in creation order, and that user's highest group_id.
 * The two aggregate queries read a raw cursor that is closed in a finally block. The two list
 * queries pass WHERE fragments to the DAO's queryRaw.
 */
package com.brivaren.db.dao;

import android.database.Cursor;

import com.brivaren.db.model.DaoSession;
import com.brivaren.db.model.TrackModel;
import com.brivaren.db.model.TrackModelDao;

import java.util.List;

import org.greenrobot.greendao.internal.DaoConfig;

public class TrackDao extends TrackModelDao {

    public TrackDao(DaoConfig config) {
        super(config);
    }

    public TrackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 获取某个队伍最后同步的时间
     *
     * @param teamId
     * @return
     */
    public long getLastSyncTime(String teamId) {
        Cursor c = null;
        try {
            String sql = "select max(sync_time) from track_model where team_id = ?";
            c = db.rawQuery(sql, new String[]{teamId});
            // MAX yields one row even when nothing matches, and that row then holds SQL NULL, so
            // this early return covers only a cursor that cannot move.
            boolean isMoveToFirst = c.moveToFirst();
            if (!isMoveToFirst) {
                return 0L;
            }
            return c.getLong(0);
        } finally {
            if (c != null) {
                c.close();
            }

        }
    }

    /**
     * 获取某个队伍所有未同步的数据
     *
     * @param teamId
     * @return
     */
    public List<TrackModel> getOfflineData(String teamId) {
        //查询所有未同步的数据
        return queryRaw("where team_id = ? and sync_time = 0", teamId);
    }

    /**
     * 获取某用户在某个队伍的数据，按创建时间排序
     *
     * @param taskId
     * @param userId
     * @return
     */
    public List<TrackModel> getUserData(String taskId, String userId) {
        // The taskId argument is matched against team_id, and rows come back in ascending
        // create_time.
        return queryRaw("where team_id = ? and user_id = ? order by create_time ", taskId, userId);
    }

    /**
     * 获取某用户在某个任务的最大批次id
     *
     * @param taskId
     * @param userId
     * @return
     */
    public int getMaxGroupId(String taskId, String userId) {
        Cursor c = null;
        try {
            String sql = "select max(group_id) from track_model where team_id = ? and user_id = ?";
            // The same single-row aggregate pattern as getLastSyncTime, narrowed to one team and
            // one user.
            c = db.rawQuery(sql, new String[]{taskId, userId});
            boolean isMoveToFirst = c.moveToFirst();
            if (!isMoveToFirst) {
                return 0;
            }
            return c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }

        }
    }
}
