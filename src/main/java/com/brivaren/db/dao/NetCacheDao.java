/*
 * Adds to the generated NET_CACHE_MODEL DAO a bulk delete of cache rows by age.
 */
package com.brivaren.db.dao;

import com.brivaren.db.model.DaoSession;
import com.brivaren.db.model.NetCacheModelDao;

import org.greenrobot.greendao.internal.DaoConfig;

public class NetCacheDao extends NetCacheModelDao {

    public NetCacheDao(DaoConfig config) {
        super(config);
    }

    public NetCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * 删除某个时间之前的缓存数据
     *
     * @param time
     */
    public void deleteByTime(long time) {
        // The comparison is strict: with time 1000, a row created at 1000 survives and one created
        // at 999 is deleted.
        String sql = "delete from NET_CACHE_MODEL where create_time < " + time;
        db.execSQL(sql);
    }

}
