/*
 * Per-session holder of the eight DAOs. For each entity it clones the registered DaoConfig and
 * gives the clone this session's identity scope. It then builds one DAO per config and registers
 * that DAO by entity class so the generic session methods can find it. clear() empties every
 * identity scope. Each entity needs a config field, a DAO field, a registration and a clear call,
 * so all four must change together.
 */
package com.brivaren.db.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These fields hold the clones taken in the constructor, each initialized with this session's
     * identity scope type.
     */
    private final DaoConfig logModelDaoConfig;
    private final DaoConfig messageModelDaoConfig;
    private final DaoConfig myLocationModelDaoConfig;
    private final DaoConfig netCacheModelDaoConfig;
    private final DaoConfig partnerModelDaoConfig;
    private final DaoConfig syncTrackModelDaoConfig;
    private final DaoConfig trackModelDaoConfig;
    private final DaoConfig trackSummaryModelDaoConfig;

    private final LogModelDao logModelDao;
    private final MessageModelDao messageModelDao;
    private final MyLocationModelDao myLocationModelDao;
    private final NetCacheModelDao netCacheModelDao;
    private final PartnerModelDao partnerModelDao;
    private final SyncTrackModelDao syncTrackModelDao;
    private final TrackModelDao trackModelDao;
    private final TrackSummaryModelDao trackSummaryModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A missing map entry for any DAO class makes get return null and the clone call throw, so
        // DaoMaster must register every class used here.
        logModelDaoConfig = daoConfigMap.get(LogModelDao.class).clone();
        // The scope type comes from the caller; DaoMaster.newSession passes Session unless another
        // type is requested.
        logModelDaoConfig.initIdentityScope(type);

        messageModelDaoConfig = daoConfigMap.get(MessageModelDao.class).clone();
        messageModelDaoConfig.initIdentityScope(type);

        myLocationModelDaoConfig = daoConfigMap.get(MyLocationModelDao.class).clone();
        myLocationModelDaoConfig.initIdentityScope(type);

        netCacheModelDaoConfig = daoConfigMap.get(NetCacheModelDao.class).clone();
        netCacheModelDaoConfig.initIdentityScope(type);

        partnerModelDaoConfig = daoConfigMap.get(PartnerModelDao.class).clone();
        partnerModelDaoConfig.initIdentityScope(type);

        syncTrackModelDaoConfig = daoConfigMap.get(SyncTrackModelDao.class).clone();
        syncTrackModelDaoConfig.initIdentityScope(type);

        trackModelDaoConfig = daoConfigMap.get(TrackModelDao.class).clone();
        trackModelDaoConfig.initIdentityScope(type);

        trackSummaryModelDaoConfig = daoConfigMap.get(TrackSummaryModelDao.class).clone();
        trackSummaryModelDaoConfig.initIdentityScope(type);

        // Each DAO is built with its session-specific config and a reference to this session,
        // after all configs are ready.
        logModelDao = new LogModelDao(logModelDaoConfig, this);
        messageModelDao = new MessageModelDao(messageModelDaoConfig, this);
        myLocationModelDao = new MyLocationModelDao(myLocationModelDaoConfig, this);
        netCacheModelDao = new NetCacheModelDao(netCacheModelDaoConfig, this);
        partnerModelDao = new PartnerModelDao(partnerModelDaoConfig, this);
        syncTrackModelDao = new SyncTrackModelDao(syncTrackModelDaoConfig, this);
        trackModelDao = new TrackModelDao(trackModelDaoConfig, this);
        trackSummaryModelDao = new TrackSummaryModelDao(trackSummaryModelDaoConfig, this);

        // Registration maps the entity class to its DAO, which lets generic session calls such as
        // insert or load pick the right DAO for an entity object.
        registerDao(LogModel.class, logModelDao);
        registerDao(MessageModel.class, messageModelDao);
        registerDao(MyLocationModel.class, myLocationModelDao);
        registerDao(NetCacheModel.class, netCacheModelDao);
        registerDao(PartnerModel.class, partnerModelDao);
        registerDao(SyncTrackModel.class, syncTrackModelDao);
        registerDao(TrackModel.class, trackModelDao);
        registerDao(TrackSummaryModel.class, trackSummaryModelDao);
    }
    
    /**
     * Only the in-memory identity scopes are emptied and no rows are deleted, so entities are read
     * from the database again on their next load.
     */
    public void clear() {
        logModelDaoConfig.clearIdentityScope();
        messageModelDaoConfig.clearIdentityScope();
        myLocationModelDaoConfig.clearIdentityScope();
        netCacheModelDaoConfig.clearIdentityScope();
        partnerModelDaoConfig.clearIdentityScope();
        syncTrackModelDaoConfig.clearIdentityScope();
        trackModelDaoConfig.clearIdentityScope();
        trackSummaryModelDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built in the constructor, so repeated calls share that
     * DAO's identity scope.
     */
    public LogModelDao getLogModelDao() {
        return logModelDao;
    }

    public MessageModelDao getMessageModelDao() {
        return messageModelDao;
    }

    public MyLocationModelDao getMyLocationModelDao() {
        return myLocationModelDao;
    }

    public NetCacheModelDao getNetCacheModelDao() {
        return netCacheModelDao;
    }

    public PartnerModelDao getPartnerModelDao() {
        return partnerModelDao;
    }

    public SyncTrackModelDao getSyncTrackModelDao() {
        return syncTrackModelDao;
    }

    public TrackModelDao getTrackModelDao() {
        return trackModelDao;
    }

    public TrackSummaryModelDao getTrackSummaryModelDao() {
        return trackSummaryModelDao;
    }

}
