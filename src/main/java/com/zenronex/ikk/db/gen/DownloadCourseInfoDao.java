/*
 * Maps DownloadCourseInfo objects to rows of an eight-column SQLite table through greenDAO's
 * AbstractDao. Properties gives each field's column index and name, createTable and dropTable
 * manage the table, bindValues fills prepared insert and update statements, and the readEntity
 * pair turns a cursor row into a new or existing object. The long course id is the _id key and is
 * copied back from the row id after an insert, while attachEntity gives each object the owning
 * session.
 */
package com.zenronex.ikk.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.ikk.db.model.DownloadCourseInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOAD_COURSE_INFO".
*/
public class DownloadCourseInfoDao extends AbstractDao<DownloadCourseInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_COURSE_INFO";

    /**
     * Properties of entity DownloadCourseInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Indexes here are the cursor offsets readEntity uses, e.g. PayEndTime at index 6 is read
         * with getLong(offset + 6); only CourseId is flagged as the key.
         */
        public final static Property CourseId = new Property(0, long.class, "courseId", true, "_id");
        public final static Property Sid = new Property(1, long.class, "sid", false, "SID");
        public final static Property PhotoUrl = new Property(2, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property CourseName = new Property(3, String.class, "courseName", false, "COURSE_NAME");
        public final static Property IsNew = new Property(4, boolean.class, "isNew", false, "IS_NEW");
        public final static Property Old = new Property(5, int.class, "old", false, "OLD");
        public final static Property PayEndTime = new Property(6, long.class, "payEndTime", false, "PAY_END_TIME");
        public final static Property ChildCount = new Property(7, int.class, "childCount", false, "CHILD_COUNT");
    }

    /**
     * Null when the one-argument constructor is used, in which case attached entities receive no
     * session.
     */
    private DaoSession daoSession;


    public DownloadCourseInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadCourseInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, IF NOT EXISTS keeps an existing table and its data instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PHOTO_URL and COURSE_NAME are the only nullable columns; _id as INTEGER PRIMARY KEY
        // aliases the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_COURSE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: courseId
                "\"SID\" INTEGER NOT NULL ," + // 1: sid
                "\"PHOTO_URL\" TEXT," + // 2: photoUrl
                "\"COURSE_NAME\" TEXT," + // 3: courseName
                "\"IS_NEW\" INTEGER NOT NULL ," + // 4: isNew
                "\"OLD\" INTEGER NOT NULL ," + // 5: old
                "\"PAY_END_TIME\" INTEGER NOT NULL ," + // 6: payEndTime
                "\"CHILD_COUNT\" INTEGER NOT NULL );"); // 7: childCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_COURSE_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadCourseInfo entity) {
        // Resets all slots so a null photoUrl or courseName skipped below is stored as NULL, not
        // as a value left from the statement's previous use.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getCourseId());
        stmt.bindLong(2, entity.getSid());
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(3, photoUrl);
        }
 
        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(4, courseName);
        }
        // true is stored as 1 and false as 0 in IS_NEW.
        stmt.bindLong(5, entity.getIsNew() ? 1L: 0L);
        stmt.bindLong(6, entity.getDisplayOrder());
        stmt.bindLong(7, entity.getPayEndTime());
        stmt.bindLong(8, entity.getChildCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadCourseInfo entity) {
        // Same binding as the DatabaseStatement version, for the platform SQLiteStatement type.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getCourseId());
        stmt.bindLong(2, entity.getSid());
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(3, photoUrl);
        }
 
        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(4, courseName);
        }
        stmt.bindLong(5, entity.getIsNew() ? 1L: 0L);
        stmt.bindLong(6, entity.getDisplayOrder());
        stmt.bindLong(7, entity.getPayEndTime());
        stmt.bindLong(8, entity.getChildCount());
    }

    @Override
    protected final void attachEntity(DownloadCourseInfo entity) {
        super.attachEntity(entity);
        // Hands this DAO's session to the entity once the base class has attached it; the session
        // is null if the DAO was built without one.
        entity.setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the start of the entity's columns, so offset points at _id.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadCourseInfo readEntity(Cursor cursor, int offset) {
        // Text columns go through isNull so NULL stays a null String, and IS_NEW reads as true for
        // any nonzero value; with offset 3, courseName comes from column 6.
        DownloadCourseInfo entity = new DownloadCourseInfo( //
            cursor.getLong(offset + 0), // courseId
            cursor.getLong(offset + 1), // sid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // photoUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // courseName
            cursor.getShort(offset + 4) != 0, // isNew
            cursor.getInt(offset + 5), // old
            cursor.getLong(offset + 6), // payEndTime
            cursor.getInt(offset + 7) // childCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadCourseInfo entity, int offset) {
        // Overwrites every field of an object already in memory rather than building a new one, so
        // references held elsewhere see the row's current values.
        entity.setCourseId(cursor.getLong(offset + 0));
        entity.setSid(cursor.getLong(offset + 1));
        entity.setPhotoUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCourseName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsNew(cursor.getShort(offset + 4) != 0);
        entity.setDisplayOrder(cursor.getInt(offset + 5));
        entity.setPayEndTime(cursor.getLong(offset + 6));
        entity.setChildCount(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadCourseInfo entity, long rowId) {
        // Copies the new row id into the key; after an insert that gets row id 7, getCourseId()
        // returns 7.
        entity.setCourseId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadCourseInfo entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getCourseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadCourseInfo entity) {
        // Throws for every entity, since a primitive long key has no unset state to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
