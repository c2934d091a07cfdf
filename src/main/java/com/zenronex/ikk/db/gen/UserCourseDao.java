package com.zenronex.ikk.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.ikk.db.model.UserCourse;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_COURSE".
 */
public class UserCourseDao extends AbstractDao<UserCourse, Long> {

    public static final String TABLENAME = "USER_COURSE";

    /** Properties of entity UserCourse, usable in QueryBuilder. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "userCourseId", true, "_id");
        public final static Property Uid = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property CourseId = new Property(2, long.class, "courseId", false, "COURSE_ID");
        public final static Property Cid = new Property(3, long.class, "classId", false, "CLASS_ID");
    }

    private DaoSession daoSession;

    public UserCourseDao(DaoConfig config) {
        super(config);
    }

    public UserCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_COURSE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"USER_ID\" INTEGER NOT NULL," +
                "\"COURSE_ID\" INTEGER NOT NULL," +
                "\"CLASS_ID\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_COURSE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserCourse entity) {
        stmt.clearBindings();
        Long userCourseId = entity.getUserCourseId();
        if (userCourseId != null) {
            stmt.bindLong(1, userCourseId);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getCourseId());
        stmt.bindLong(4, entity.getClassId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserCourse entity) {
        stmt.clearBindings();
        Long userCourseId = entity.getUserCourseId();
        if (userCourseId != null) {
            stmt.bindLong(1, userCourseId);
        }
        stmt.bindLong(2, entity.getUserId());
        stmt.bindLong(3, entity.getCourseId());
        stmt.bindLong(4, entity.getClassId());
    }

    @Override
    protected final void attachEntity(UserCourse entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserCourse readEntity(Cursor cursor, int offset) {
        UserCourse entity = new UserCourse(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.getLong(offset + 2),
            cursor.getLong(offset + 3));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserCourse entity, int offset) {
        entity.setUserCourseId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setCourseId(cursor.getLong(offset + 2));
        entity.setClassId(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserCourse entity, long rowId) {
        entity.setUserCourseId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserCourse entity) {
        if (entity != null) {
            return entity.getUserCourseId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserCourse entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
