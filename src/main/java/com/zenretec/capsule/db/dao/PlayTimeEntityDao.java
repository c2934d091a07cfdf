/*
 * Maps PlayTimeEntity objects to rows of the PLAY_TIME_ENTITY table for greenDAO. It creates and
 * drops the table, binds entity fields into insert and update statements, and rebuilds entities
 * from cursor rows. The seven columns keep one fixed order across Properties, createTable, both
 * bindValues methods and both readEntity methods, so adding or reordering a column means changing
 * all of them together. The key is the caller-supplied string id, not the SQLite row id.
 */
package com.zenretec.capsule.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenretec.capsule.db.entity.PlayTimeEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "PLAY_TIME_ENTITY".
*/
public class PlayTimeEntityDao extends AbstractDao<PlayTimeEntity, String> {

    public static final String TABLENAME = "PLAY_TIME_ENTITY";

    /**
     * Properties of entity PlayTimeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each property's first argument is its column ordinal. It matches the cursor offset used
         * when reading and is one less than the statement index used when binding; only Id is
         * flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property CourseId = new Property(2, String.class, "courseId", false, "COURSE_ID");
        public final static Property ChapterId = new Property(3, String.class, "chapterId", false, "CHAPTER_ID");
        public final static Property BeginTime = new Property(4, long.class, "beginTime", false, "BEGIN_TIME");
        public final static Property EndTime = new Property(5, long.class, "endTime", false, "END_TIME");
        public final static Property BatchId = new Property(6, String.class, "batchId", false, "BATCH_ID");
    }


    public PlayTimeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PlayTimeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BEGIN_TIME and END_TIME are NOT NULL because they come from primitive long fields that
        // always have a value. The text columns other than ID may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_TIME_ENTITY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"COURSE_ID\" TEXT," + // 2: courseId
                "\"CHAPTER_ID\" TEXT," + // 3: chapterId
                "\"BEGIN_TIME\" INTEGER NOT NULL ," + // 4: beginTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 5: endTime
                "\"BATCH_ID\" TEXT);"); // 6: batchId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_TIME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayTimeEntity entity) {
        // Bindings are cleared first because greenDAO reuses compiled statements. A null string is
        // then skipped and stays bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(3, courseId);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }
        // The two times are bound unconditionally, so a zero time is stored as zero rather than
        // NULL.
        stmt.bindLong(5, entity.getBeginTime());
        stmt.bindLong(6, entity.getEndTime());
 
        String batchId = entity.getBatchId();
        if (batchId != null) {
            stmt.bindString(7, batchId);
        }
    }

    /**
     * Makes the same bindings in the same order for the Android SQLiteStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayTimeEntity entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(3, courseId);
        }
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(4, chapterId);
        }
        stmt.bindLong(5, entity.getBeginTime());
        stmt.bindLong(6, entity.getEndTime());
 
        String batchId = entity.getBatchId();
        if (batchId != null) {
            stmt.bindString(7, batchId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor row; the key is column
        // zero relative to it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public PlayTimeEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. A NULL text column becomes a null field,
        // while the time columns are read directly.
        PlayTimeEntity entity = new PlayTimeEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterId
            cursor.getLong(offset + 4), // beginTime
            cursor.getLong(offset + 5), // endTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // batchId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PlayTimeEntity entity, int offset) {
        // Refreshes an existing object in place, using the same column mapping.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChapterId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBeginTime(cursor.getLong(offset + 4));
        entity.setEndTime(cursor.getLong(offset + 5));
        entity.setBatchId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(PlayTimeEntity entity, long rowId) {
        // The row id SQLite assigns is ignored, and the entity keeps the id it was inserted with.
        return entity.getId();
    }
    
    @Override
    public String getKey(PlayTimeEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayTimeEntity entity) {
        // An entity with a null id counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
