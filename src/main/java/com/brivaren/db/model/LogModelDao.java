/*
 * Generated greenDAO mapping for LOG_MODEL: an int primary key ID, nullable text LOG_TYPE and MSG,
 * and a required integer CREATE_TIME. Column positions 0 to 3 appear in four places: the
 * Properties ordinals, the CREATE TABLE column order, the one-based bind indexes 1 to 4 and the
 * cursor reads at offset plus 0 to 3. Any column change has to be made in all four places.
 */
package com.brivaren.db.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "LOG_MODEL".
*/
public class LogModelDao extends AbstractDao<LogModel, Integer> {

    public static final String TABLENAME = "LOG_MODEL";

    /**
     * Properties of entity LogModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, and the boolean marks the primary key.
         */
        public final static Property Id = new Property(0, int.class, "id", true, "ID");
        public final static Property LogType = new Property(1, String.class, "logType", false, "LOG_TYPE");
        public final static Property Msg = new Property(2, String.class, "msg", false, "MSG");
        public final static Property CreateTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
    }


    public LogModelDao(DaoConfig config) {
        super(config);
    }
    
    public LogModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left in place instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOG_MODEL\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"LOG_TYPE\" TEXT," + // 1: logType
                "\"MSG\" TEXT," + // 2: msg
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 3: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOG_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LogModel entity) {
        // Clearing first matters because null strings are skipped rather than bound; without it, a
        // reused statement would keep the previous entity's values in those slots.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String logType = entity.getLogType();
        if (logType != null) {
            stmt.bindString(2, logType);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(3, msg);
        }
        stmt.bindLong(4, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LogModel entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String logType = entity.getLogType();
        if (logType != null) {
            stmt.bindString(2, logType);
        }
 
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(3, msg);
        }
        stmt.bindLong(4, entity.getCreateTime());
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        return cursor.getInt(offset + 0);
    }    

    @Override
    public LogModel readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway into a wider cursor row, as in joined
        // queries.
        LogModel entity = new LogModel( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // logType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msg
            cursor.getLong(offset + 3) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LogModel entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructing form.
        entity.setId(cursor.getInt(offset + 0));
        entity.setLogType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Integer updateKeyAfterInsert(LogModel entity, long rowId) {
        // The rowId from the insert is ignored, and the id already set on the entity stays the
        // key, so callers must assign a unique id before inserting.
        return entity.getId();
    }
    
    @Override
    public Integer getKey(LogModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LogModel entity) {
        // Any caller asking whether an entity has a key gets an UnsupportedOperationException
        // rather than an answer.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
