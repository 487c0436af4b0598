/*
 * Entry point of the greenDAO schema at version 4. It registers the eight entity DAOs, creates or
 * drops all their tables, and hands out DaoSession instances built from the registered configs.
 * OpenHelper creates the tables when the database is new. DevOpenHelper handles a version change
 * by dropping every table and recreating it, so stored rows are lost on upgrade. newDevSession
 * chains the steps: open a writable database, build a master, then open a session.
 */
package com.brivaren.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both open helpers and to the master; raising it sends an existing database through
     * onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        LogModelDao.createTable(db, ifNotExists);
        MessageModelDao.createTable(db, ifNotExists);
        MyLocationModelDao.createTable(db, ifNotExists);
        NetCacheModelDao.createTable(db, ifNotExists);
        PartnerModelDao.createTable(db, ifNotExists);
        SyncTrackModelDao.createTable(db, ifNotExists);
        TrackModelDao.createTable(db, ifNotExists);
        TrackSummaryModelDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        LogModelDao.dropTable(db, ifExists);
        MessageModelDao.dropTable(db, ifExists);
        MyLocationModelDao.dropTable(db, ifExists);
        NetCacheModelDao.dropTable(db, ifExists);
        PartnerModelDao.dropTable(db, ifExists);
        SyncTrackModelDao.dropTable(db, ifExists);
        TrackModelDao.dropTable(db, ifExists);
        TrackSummaryModelDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false means a plain CREATE TABLE, so a table that already exists would make creation
            // fail; this is safe here because onCreate runs for a fresh database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS lets the drop succeed even when a table did not exist in the old schema,
            // and onCreate then rebuilds everything at the current version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's StandardDatabase so the Database constructor
        // does the registration.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig that DaoSession later looks up by class; a DAO
        // left out here would make the session constructor hit a null config.
        registerDaoClass(LogModelDao.class);
        registerDaoClass(MessageModelDao.class);
        registerDaoClass(MyLocationModelDao.class);
        registerDaoClass(NetCacheModelDao.class);
        registerDaoClass(PartnerModelDao.class);
        registerDaoClass(SyncTrackModelDao.class);
        registerDaoClass(TrackModelDao.class);
        registerDaoClass(TrackSummaryModelDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses a per-session identity scope, so loading the same key twice
        // within it yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

}
