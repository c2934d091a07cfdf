package com.zenronex.ikk.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.ikk.db.model.WatchHistoryClass;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WATCH_HISTORY_CLASS".
 */
public class WatchHistoryClassDao extends AbstractDao<WatchHistoryClass, Long> {

    public static final String TABLENAME = "WATCH_HISTORY_CLASS";

    /** Properties of entity WatchHistoryClass, usable in QueryBuilder. */
    public static class Properties {
        public final static Property ClassId = new Property(0, long.class, "historyId", true, "_id");
        public final static Property CourseId = new Property(1, long.class, "courseId", false, "COURSE_ID");
        public final static Property LastWatchTime = new Property(2, long.class, "lastWatchTime", false, "LAST_WATCH_TIME");
        public final static Property Position = new Property(3, long.class, "position", false, "POSITION");
    }

    private DaoSession daoSession;

    public WatchHistoryClassDao(DaoConfig config) {
        super(config);
    }

    public WatchHistoryClassDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WATCH_HISTORY_CLASS\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"COURSE_ID\" INTEGER NOT NULL," +
                "\"LAST_WATCH_TIME\" INTEGER NOT NULL," +
                "\"POSITION\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WATCH_HISTORY_CLASS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WatchHistoryClass entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getHistoryId());
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getLastWatchTime());
        stmt.bindLong(4, entity.getPosition());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WatchHistoryClass entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getHistoryId());
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getLastWatchTime());
        stmt.bindLong(4, entity.getPosition());
    }

    @Override
    protected final void attachEntity(WatchHistoryClass entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public WatchHistoryClass readEntity(Cursor cursor, int offset) {
        WatchHistoryClass entity = new WatchHistoryClass(
            cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getLong(offset + 2),
            cursor.getLong(offset + 3));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WatchHistoryClass entity, int offset) {
        entity.setHistoryId(cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setLastWatchTime(cursor.getLong(offset + 2));
        entity.setPosition(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(WatchHistoryClass entity, long rowId) {
        entity.setHistoryId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WatchHistoryClass entity) {
        if (entity != null) {
            return entity.getHistoryId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WatchHistoryClass entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
