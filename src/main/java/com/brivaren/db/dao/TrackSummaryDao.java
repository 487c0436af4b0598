/*
 * Adds a lookup of the summary row for one team and user pair, matching teamId against the TaskId
 * property.
 */
package com.brivaren.db.dao;

import com.brivaren.db.model.DaoSession;
import com.brivaren.db.model.TrackSummaryModel;
import com.brivaren.db.model.TrackSummaryModelDao;

import java.util.List;

import org.greenrobot.greendao.internal.DaoConfig;

public class TrackSummaryDao extends TrackSummaryModelDao {


    public TrackSummaryDao(DaoConfig config) {
        super(config);
    }

    public TrackSummaryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public TrackSummaryModel getTrackSummary(String teamId, String userId) {
        List<TrackSummaryModel> dataList = queryBuilder().where(TrackSummaryModelDao.Properties.TaskId.eq(teamId), TrackSummaryModelDao.Properties.UserId.eq(userId)).build().list();
        // When several rows match, the first one in query order is returned; null means no summary
        // exists yet.
        if (dataList != null && !dataList.isEmpty()) {
            return dataList.get(0);
        }
        return null;
    }
}
