/*
 * Runs DbManager's singleton against Robolectric's SQLite. setUp initialises it with the
 * application before each test. Two tests insert rows through its DAOs and read them back through
 * the query methods. The last test writes a database file by hand at an older schema version, then
 * opens it with a fresh DbManager.
 */
package com.brivaren.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.brivaren.common.base.BaseApp;
import com.brivaren.db.dao.NetCacheDao;
import com.brivaren.db.dao.TrackDao;
import com.brivaren.db.model.DaoMaster;
import com.brivaren.db.model.NetCacheModel;
import com.brivaren.db.model.TrackModel;

import java.io.File;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's database through DbManager: the track queries, the net cache's expiry, and the rows
 * an older schema left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DbManagerTest {

    @Before
    public void setUp() {
        // getTrackDao and getNetCacheDao are only usable after init.
        DbManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Arguments go in the order id, team, user, create time, sync time, group.
     */
    private static TrackModel point(String id, String team, String user, long created, long sync, int group) {
        TrackModel m = new TrackModel();
        m.set_id(id);
        m.setTeamId(team);
        m.setUserId(user);
        m.setCreateTime(created);
        m.setSyncTime(sync);
        m.setGroupId(group);
        return m;
    }

    @Test
    public void trackQueriesSeeOnlyTheirTaskAndUser() {
        TrackDao dao = DbManager.getInstance().getTrackDao();
        dao.insert(point("a", "t1", "u1", 300, 0, 1));
        dao.insert(point("b", "t1", "u1", 100, 1, 2));
        dao.insert(point("c", "t1", "u2", 200, 0, 5));
        dao.insert(point("d", "t2", "u1", 50, 9, 7));

        // Of t1's rows a, b and c, only b has a non-zero sync time, 1. A task with no rows gives 0
        // rather than an error.
        assertEquals(1, dao.getLastSyncTime("t1"));
        assertEquals(0, dao.getLastSyncTime("none"));
        // Matches a and c, the two t1 rows whose sync time is 0. d also belongs to u1 but is in
        // t2.
        assertEquals(2, dao.getOfflineData("t1").size());
        List<TrackModel> mine = dao.getUserData("t1", "u1");
        // Rows a (created 300) and b (created 100) come back in ascending creation time. c belongs
        // to u2 and is excluded.
        assertEquals("b", mine.get(0).get_id());
        assertEquals("a", mine.get(1).get_id());
        // u1's groups in t1 are 1 and 2. c's 5 belongs to u2 and d's 7 to t2, and a task with no
        // rows gives 0.
        assertEquals(2, dao.getMaxGroupId("t1", "u1"));
        assertEquals(0, dao.getMaxGroupId("t3", "u1"));
    }

    @Test
    public void netCacheOlderThanTheTimeIsDeleted() {
        NetCacheDao dao = DbManager.getInstance().getNetCacheDao();
        NetCacheModel old = new NetCacheModel("old", "{}", 10);
        NetCacheModel kept = new NetCacheModel("kept", "{}", 20);
        dao.insertOrReplace(old);
        dao.insertOrReplace(kept);
        // Removes the row stored with 10 but keeps the one with 20, so the cut is strictly older
        // than the given time.
        dao.deleteByTime(20);
        // Clears greenDAO's identity scope, so load reads from the database instead of returning
        // the cached entity.
        dao.detachAll();
        assertNull(dao.load("old"));
        assertEquals("{}", dao.load("kept").getData());
    }

    /** A database left by an older schema keeps its stored rows when the app opens it. */
    @Test
    public void olderSchemaKeepsItsTracks() {
        // Must be the file DbManager opens; otherwise the upgrade path below is never exercised.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("spark.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        Database db = new StandardDatabase(old);
        // Builds the current tables in a raw connection and inserts a row. Lowering the version
        // then makes DbManager's open run the upgrade from SCHEMA_VERSION - 1.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        new DaoMaster(db).newSession().getTrackModelDao().insert(point("kept", "t9", "u1", 100, 0, 1));
        old.setVersion(DaoMaster.SCHEMA_VERSION - 1);
        old.close();

        // A new instance rather than the singleton from setUp, so init opens the file afresh at
        // its lowered version.
        DbManager upgraded = new DbManager();
        upgraded.init(RuntimeEnvironment.getApplication());
        // The row inserted before the upgrade is still readable through the query methods.
        assertEquals("kept", upgraded.getTrackDao().getOfflineData("t9").get(0).get_id());
    }
}
