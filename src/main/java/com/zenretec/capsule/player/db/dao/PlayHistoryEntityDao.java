/*
 * greenDAO mapping between PlayHistoryEntity and the table PLAY_HISTORY_ENTITY, keyed by the
 * chapter id string. The Properties indexes fix the column order: 0 chapterId, 1 courseId, 2
 * duration, 3 playTime, 4 timestamp, 5 uploadState. createTable, both bindValues methods and both
 * readEntity methods must keep to that order. The base AbstractDao calls these hooks when it
 * inserts, loads, refreshes and updates rows.
 */
package com.zenretec.capsule.player.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAY_HISTORY_ENTITY".
*/
public class PlayHistoryEntityDao extends AbstractDao<PlayHistoryEntity, String> {

    public static final String TABLENAME = "PLAY_HISTORY_ENTITY";

    /**
     * Properties of entity PlayHistoryEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only ChapterId is flagged as the primary key (the true argument), so load and
         * insertOrReplace match on it.
         */
        public final static Property ChapterId = new Property(0, String.class, "chapterId", true, "CHAPTER_ID");
        public final static Property CourseId = new Property(1, String.class, "courseId", false, "COURSE_ID");
        public final static Property Duration = new Property(2, int.class, "duration", false, "DURATION");
        public final static Property PlayTime = new Property(3, int.class, "playTime", false, "PLAY_TIME");
        public final static Property Timestamp = new Property(4, int.class, "timestamp", false, "TIMESTAMP");
        public final static Property UploadState = new Property(5, int.class, "uploadState", false, "UPLOAD_STATE");
    }


    public PlayHistoryEntityDao(DaoConfig config) {
        super(config);
    }
    
    public PlayHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the call can run on every open without failing on an existing table.
        // The four int columns are NOT NULL, while COURSE_ID may hold NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY_ENTITY\" (" + //
                "\"CHAPTER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: chapterId
                "\"COURSE_ID\" TEXT," + // 1: courseId
                "\"DURATION\" INTEGER NOT NULL ," + // 2: duration
                "\"PLAY_TIME\" INTEGER NOT NULL ," + // 3: playTime
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 4: timestamp
                "\"UPLOAD_STATE\" INTEGER NOT NULL );"); // 5: uploadState
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the drop succeeds even when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistoryEntity entity) {
        // Bindings are cleared first because greenDAO reuses prepared statements. A null chapterId
        // or courseId is then left unbound and written as NULL, instead of carrying over the
        // previous entity's value.
        stmt.clearBindings();
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(1, chapterId);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(2, courseId);
        }
        // Statement parameters start at 1, so property index n binds at position n+1. For example,
        // duration at index 2 binds at position 3.
        stmt.bindLong(3, entity.getDuration());
        stmt.bindLong(4, entity.getPlayTime());
        stmt.bindLong(5, entity.getTimestamp());
        stmt.bindLong(6, entity.getUploadState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistoryEntity entity) {
        // This must bind exactly as the DatabaseStatement overload above does, since greenDAO may
        // use either one depending on the statement type in use.
        stmt.clearBindings();
 
        String chapterId = entity.getChapterId();
        if (chapterId != null) {
            stmt.bindString(1, chapterId);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(2, courseId);
        }
        stmt.bindLong(3, entity.getDuration());
        stmt.bindLong(4, entity.getPlayTime());
        stmt.bindLong(5, entity.getTimestamp());
        stmt.bindLong(6, entity.getUploadState());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is nonzero when a query
        // puts other columns first. The key is the column at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlayHistoryEntity readEntity(Cursor cursor, int offset) {
        // NULL text columns become null strings. The int columns use getInt, which would read NULL
        // as 0, though the schema declares them NOT NULL.
        PlayHistoryEntity entity = new PlayHistoryEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // chapterId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // courseId
            cursor.getInt(offset + 2), // duration
            cursor.getInt(offset + 3), // playTime
            cursor.getInt(offset + 4), // timestamp
            cursor.getInt(offset + 5) // uploadState
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayHistoryEntity entity, int offset) {
        // Fills an existing instance in place, for example on a refresh, using the same column
        // positions as the constructor path above.
        entity.setChapterId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDuration(cursor.getInt(offset + 2));
        entity.setPlayTime(cursor.getInt(offset + 3));
        entity.setTimestamp(cursor.getInt(offset + 4));
        entity.setUploadState(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(PlayHistoryEntity entity, long rowId) {
        // The key is the text chapter id, not the SQLite rowid, so the key does not change after
        // insert and rowId is ignored.
        return entity.getChapterId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PlayHistoryEntity entity) {
        if(entity != null) {
            // A null entity gives a null key rather than an exception.
            return entity.getChapterId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(PlayHistoryEntity entity) {
        // Entities with a null chapter id count as keyless, so key-based update or delete cannot
        // target them.
        return entity.getChapterId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
