package com.brivaren.db;

import android.content.Context;

import com.brivaren.db.dao.NetCacheDao;
import com.brivaren.db.dao.TrackDao;
import com.brivaren.db.dao.TrackSummaryDao;
import com.brivaren.db.model.DaoMaster;
import com.brivaren.db.model.DaoSession;
import com.brivaren.db.model.NetCacheModelDao;
import com.brivaren.db.model.TrackModelDao;
import com.brivaren.db.model.TrackSummaryModelDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The app's database: one greenDAO session, and the DAOs with the app's own queries.
 * {@link #init} runs at app start, before any manager touches the database.
 */
public class DbManager {

    private static final String DB_NAME = "spark.db";

    private static final DbManager instance = new DbManager();

    private DaoSession mDaoSession;
    private TrackDao mTrackDao;
    private TrackSummaryDao mTrackSummaryDao;
    private NetCacheDao mNetCacheDao;

    public static DbManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (mDaoSession != null) {
            return;
        }
        // A raised schema version keeps the stored tracks and cache: only tables that the old
        // schema lacked are created.
        Database db = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                DaoMaster.createAllTables(db, true);
            }
        }.getWritableDb();
        mDaoSession = new DaoMaster(db).newSession();
        // DaoConfig reads the Properties of the generated DAO, so the configs come from those classes.
        mTrackDao = new TrackDao(config(db, TrackModelDao.class), mDaoSession);
        mTrackSummaryDao = new TrackSummaryDao(config(db, TrackSummaryModelDao.class), mDaoSession);
        mNetCacheDao = new NetCacheDao(config(db, NetCacheModelDao.class), mDaoSession);
    }

    private static DaoConfig config(Database db, Class daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(IdentityScopeType.Session);
        return config;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }

    public TrackDao getTrackDao() {
        return mTrackDao;
    }

    public TrackSummaryDao getTrackSummaryDao() {
        return mTrackSummaryDao;
    }

    public NetCacheDao getNetCacheDao() {
        return mNetCacheDao;
    }
}
