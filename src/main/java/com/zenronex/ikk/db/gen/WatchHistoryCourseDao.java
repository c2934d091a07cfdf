package com.zenronex.ikk.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.ikk.db.model.WatchHistoryCourse;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WATCH_HISTORY_COURSE".
 */
public class WatchHistoryCourseDao extends AbstractDao<WatchHistoryCourse, Long> {

    public static final String TABLENAME = "WATCH_HISTORY_COURSE";

    /** Properties of entity WatchHistoryCourse, usable in QueryBuilder. */
    public static class Properties {
        public final static Property CourseId = new Property(0, long.class, "courseId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property CoverUrl = new Property(2, String.class, "coverUrl", false, "COVER_URL");
        public final static Property TeacherName = new Property(3, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(5, long.class, "endTime", false, "END_TIME");
        public final static Property LastUpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ChildCount = new Property(7, int.class, "childCount", false, "CHILD_COUNT");
        public final static Property Intro = new Property(8, String.class, "intro", false, "INTRO");
        public final static Property Category = new Property(9, String.class, "category", false, "CATEGORY");
        public final static Property Tag = new Property(10, String.class, "tag", false, "TAG");
        public final static Property FinishedCount = new Property(11, int.class, "finishedCount", false, "FINISHED_COUNT");
        public final static Property TotalCount = new Property(12, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property LastClassName = new Property(13, String.class, "lastClassName", false, "LAST_CLASS_NAME");
    }

    private DaoSession daoSession;

    public WatchHistoryCourseDao(DaoConfig config) {
        super(config);
    }

    public WatchHistoryCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WATCH_HISTORY_COURSE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"COVER_URL\" TEXT," +
                "\"TEACHER_NAME\" TEXT," +
                "\"START_TIME\" INTEGER NOT NULL," +
                "\"END_TIME\" INTEGER NOT NULL," +
                "\"UPDATE_TIME\" INTEGER NOT NULL," +
                "\"CHILD_COUNT\" INTEGER NOT NULL," +
                "\"INTRO\" TEXT," +
                "\"CATEGORY\" TEXT," +
                "\"TAG\" TEXT," +
                "\"FINISHED_COUNT\" INTEGER NOT NULL," +
                "\"TOTAL_COUNT\" INTEGER NOT NULL," +
                "\"LAST_CLASS_NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WATCH_HISTORY_COURSE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WatchHistoryCourse entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCourseId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(3, coverUrl);
        }
        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(4, teacherName);
        }
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());
        stmt.bindLong(7, entity.getUpdateTime());
        stmt.bindLong(8, entity.getChildCount());
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(9, intro);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(10, category);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(11, tag);
        }
        stmt.bindLong(12, entity.getFinishedCount());
        stmt.bindLong(13, entity.getTotalCount());
        String lastClassName = entity.getLastClassName();
        if (lastClassName != null) {
            stmt.bindString(14, lastClassName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WatchHistoryCourse entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getCourseId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(3, coverUrl);
        }
        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(4, teacherName);
        }
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getEndTime());
        stmt.bindLong(7, entity.getUpdateTime());
        stmt.bindLong(8, entity.getChildCount());
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(9, intro);
        }
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(10, category);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(11, tag);
        }
        stmt.bindLong(12, entity.getFinishedCount());
        stmt.bindLong(13, entity.getTotalCount());
        String lastClassName = entity.getLastClassName();
        if (lastClassName != null) {
            stmt.bindString(14, lastClassName);
        }
    }

    @Override
    protected final void attachEntity(WatchHistoryCourse entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public WatchHistoryCourse readEntity(Cursor cursor, int offset) {
        WatchHistoryCourse entity = new WatchHistoryCourse(
            cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getLong(offset + 4),
            cursor.getLong(offset + 5),
            cursor.getLong(offset + 6),
            cursor.getInt(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.getInt(offset + 11),
            cursor.getInt(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WatchHistoryCourse entity, int offset) {
        entity.setCourseId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCoverUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeacherName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setEndTime(cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        entity.setChildCount(cursor.getInt(offset + 7));
        entity.setIntro(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCategory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFinishedCount(cursor.getInt(offset + 11));
        entity.setTotalCount(cursor.getInt(offset + 12));
        entity.setLastClassName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(WatchHistoryCourse entity, long rowId) {
        entity.setCourseId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WatchHistoryCourse entity) {
        if (entity != null) {
            return entity.getCourseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WatchHistoryCourse entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
