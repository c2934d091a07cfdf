/*
 * Maps DownloadClassRecord objects to rows of a 13-column SQLite table and back for greenDAO's
 * AbstractDao. Properties fixes each field's column index and name, createTable and dropTable
 * manage the table, bindValues fills prepared insert and update statements, and the readEntity
 * pair builds or refreshes an object from a cursor row. The long key sits in the _id column; after
 * an insert the base class calls updateKeyAfterInsert to copy the new row id back, and
 * attachEntity gives each object the owning session.
 */
package com.zenronex.ikk.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.ikk.db.model.DownloadClassRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOAD_CLASS_RECORD".
*/
public class DownloadClassRecordDao extends AbstractDao<DownloadClassRecord, Long> {

    /**
     * Name the base class and queries use; it has to match the quoted table name written in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "DOWNLOAD_CLASS_RECORD";

    /**
     * Properties of entity DownloadClassRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index that readEntity adds to the cursor offset, and
         * the true flag marks the primary key stored in _id; e.g. Sid is read from offset + 1.
         */
        public final static Property Cid = new Property(0, long.class, "cid", true, "_id");
        public final static Property Sid = new Property(1, long.class, "sid", false, "SID");
        public final static Property VideoTimeLength = new Property(2, long.class, "videoTimeLength", false, "VIDEO_TIME_LENGTH");
        public final static Property CacheSize = new Property(3, long.class, "cacheSize", false, "CACHE_SIZE");
        public final static Property VideoSize = new Property(4, long.class, "videoSize", false, "VIDEO_SIZE");
        public final static Property Uid = new Property(5, long.class, "uid", false, "UID");
        public final static Property ClassName = new Property(6, String.class, "className", false, "CLASS_NAME");
        public final static Property StepIndex = new Property(7, int.class, "stepIndex", false, "STEP_INDEX");
        public final static Property ClassIndex = new Property(8, int.class, "classIndex", false, "CLASS_INDEX");
        public final static Property IsNew = new Property(9, boolean.class, "isNew", false, "IS_NEW");
        public final static Property CourseId = new Property(10, long.class, "courseId", false, "COURSE_ID");
        public final static Property RealityEndPos = new Property(11, long.class, "realityEndPos", false, "REALITY_END_POS");
        public final static Property DownloadState = new Property(12, String.class, "downloadState", false, "DOWNLOAD_STATE");
    }

    /**
     * Kept so attachEntity can pass the session to each entity; stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;


    /**
     * Builds a DAO with no session, so entities attached through it receive a null session.
     */
    public DownloadClassRecordDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadClassRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which leaves an
        // existing table and its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared INTEGER PRIMARY KEY is an alias of SQLite's row id; only CLASS_NAME and
        // DOWNLOAD_STATE may hold NULL, every numeric and boolean column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_CLASS_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: cid
                "\"SID\" INTEGER NOT NULL ," + // 1: sid
                "\"VIDEO_TIME_LENGTH\" INTEGER NOT NULL ," + // 2: videoTimeLength
                "\"CACHE_SIZE\" INTEGER NOT NULL ," + // 3: cacheSize
                "\"VIDEO_SIZE\" INTEGER NOT NULL ," + // 4: videoSize
                "\"UID\" INTEGER NOT NULL ," + // 5: uid
                "\"CLASS_NAME\" TEXT," + // 6: className
                "\"STEP_INDEX\" INTEGER NOT NULL ," + // 7: stepIndex
                "\"CLASS_INDEX\" INTEGER NOT NULL ," + // 8: classIndex
                "\"IS_NEW\" INTEGER NOT NULL ," + // 9: isNew
                "\"COURSE_ID\" INTEGER NOT NULL ," + // 10: courseId
                "\"REALITY_END_POS\" INTEGER NOT NULL ," + // 11: realityEndPos
                "\"DOWNLOAD_STATE\" TEXT);"); // 12: downloadState
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_CLASS_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadClassRecord entity) {
        // Clearing first matters because null strings are skipped below: a slot left over from an
        // earlier use of the statement is reset to NULL instead of keeping an old value.
        stmt.clearBindings();
 
        // Statement positions start at 1, unlike the 0-based cursor offsets used in readEntity.
        stmt.bindLong(1, entity.getClassId());
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getSid());
        stmt.bindLong(5, entity.getWatchedSeconds());
        stmt.bindLong(6, entity.getTotalSeconds());
 
        String className = entity.getClassName();
        // A null name is left unbound, so after clearBindings the column is stored as NULL.
        if (className != null) {
            stmt.bindString(7, className);
        }
        stmt.bindLong(8, entity.getVersion());
        stmt.bindLong(9, entity.getProgress());
        // Booleans are stored as 1 or 0 in an INTEGER column.
        stmt.bindLong(10, entity.getFinished() ? 1L: 0L);
        stmt.bindLong(11, entity.getStartTime());
        stmt.bindLong(12, entity.getLastUpdateTime());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, for the platform SQLiteStatement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadClassRecord entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getClassId());
        stmt.bindLong(2, entity.getCourseId());
        stmt.bindLong(3, entity.getUserId());
        stmt.bindLong(4, entity.getSid());
        stmt.bindLong(5, entity.getWatchedSeconds());
        stmt.bindLong(6, entity.getTotalSeconds());
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(7, className);
        }
        stmt.bindLong(8, entity.getVersion());
        stmt.bindLong(9, entity.getProgress());
        stmt.bindLong(10, entity.getFinished() ? 1L: 0L);
        stmt.bindLong(11, entity.getStartTime());
        stmt.bindLong(12, entity.getLastUpdateTime());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
    }

    @Override
    protected final void attachEntity(DownloadClassRecord entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, it receives this DAO's session, which is null
        // if the DAO was built without one.
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so offset itself points at _id.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadClassRecord readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, which lets one cursor carry
        // columns for several entities; with offset 5, CLASS_NAME is read from column 11. Text
        // columns are checked with isNull so NULL becomes a null String, and IS_NEW reads as true
        // for any nonzero value.
        DownloadClassRecord entity = new DownloadClassRecord( //
            cursor.getLong(offset + 0), // cid
            cursor.getLong(offset + 1), // sid
            cursor.getLong(offset + 2), // videoTimeLength
            cursor.getLong(offset + 3), // cacheSize
            cursor.getLong(offset + 4), // videoSize
            cursor.getLong(offset + 5), // uid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // className
            cursor.getInt(offset + 7), // stepIndex
            cursor.getInt(offset + 8), // classIndex
            cursor.getShort(offset + 9) != 0, // isNew
            cursor.getLong(offset + 10), // courseId
            cursor.getLong(offset + 11), // realityEndPos
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // downloadState
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadClassRecord entity, int offset) {
        // Refreshes an existing object in place from the row instead of creating a new one, so
        // references held elsewhere see the new values.
        entity.setClassId(cursor.getLong(offset + 0));
        entity.setCourseId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setSid(cursor.getLong(offset + 3));
        entity.setWatchedSeconds(cursor.getLong(offset + 4));
        entity.setTotalSeconds(cursor.getLong(offset + 5));
        entity.setClassName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVersion(cursor.getInt(offset + 7));
        entity.setProgress(cursor.getInt(offset + 8));
        // Any nonzero stored value reads as true: 1 gives true, 0 gives false.
        entity.setFinished(cursor.getShort(offset + 9) != 0);
        entity.setStartTime(cursor.getLong(offset + 10));
        entity.setLastUpdateTime(cursor.getLong(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadClassRecord entity, long rowId) {
        // The new row id becomes the entity's key, e.g. an insert that gets row id 42 leaves
        // getClassId() returning 42; the same value is returned to the base class.
        entity.setClassId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadClassRecord entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getClassId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadClassRecord entity) {
        // The key is a primitive long with no unset value to test, so this call throws for every
        // entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
