package com.zenretec.capsule.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenretec.capsule.db.entity.ChapterEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAPTER_ENTITY". Keyed by uniId (uid, course and chapter).
*/
public class ChapterEntityDao extends AbstractDao<ChapterEntity, String> {

    public static final String TABLENAME = "CHAPTER_ENTITY";

    public static class Properties {
        public final static Property UniId = new Property(0, String.class, "uniId", true, "UNI_ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property CourseUniId = new Property(2, String.class, "courseUniId", false, "COURSE_UNI_ID");
        public final static Property Id = new Property(3, String.class, "id", false, "ID");
        public final static Property CourseId = new Property(4, String.class, "courseId", false, "COURSE_ID");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property AudioUrl = new Property(6, String.class, "audioUrl", false, "AUDIO_URL");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Duration = new Property(8, int.class, "duration", false, "DURATION");
        public final static Property ChapterDocUrl = new Property(9, String.class, "chapterDocUrl", false, "CHAPTER_DOC_URL");
        public final static Property OrderIndex = new Property(10, String.class, "orderIndex", false, "ORDER_INDEX");
        public final static Property Index = new Property(11, String.class, "index", false, "INDEX");
        public final static Property Audition = new Property(12, int.class, "audition", false, "AUDITION");
        public final static Property RecordPlayPosition = new Property(13, int.class, "recordPlayPosition", false, "RECORD_PLAY_POSITION");
        public final static Property CreateTime = new Property(14, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(15, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property FileSize = new Property(16, long.class, "fileSize", false, "FILE_SIZE");
    }

    private DaoSession daoSession;

    public ChapterEntityDao(DaoConfig config) {
        super(config);
    }

    public ChapterEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAPTER_ENTITY\" (" + //
                "\"UNI_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: uniId
                "\"UID\" TEXT," + // 1: uid
                "\"COURSE_UNI_ID\" TEXT," + // 2: courseUniId
                "\"ID\" TEXT," + // 3: id
                "\"COURSE_ID\" TEXT," + // 4: courseId
                "\"TITLE\" TEXT," + // 5: title
                "\"AUDIO_URL\" TEXT," + // 6: audioUrl
                "\"STATUS\" INTEGER NOT NULL," + // 7: status
                "\"DURATION\" INTEGER NOT NULL," + // 8: duration
                "\"CHAPTER_DOC_URL\" TEXT," + // 9: chapterDocUrl
                "\"ORDER_INDEX\" TEXT," + // 10: orderIndex
                "\"INDEX\" TEXT," + // 11: index
                "\"AUDITION\" INTEGER NOT NULL," + // 12: audition
                "\"RECORD_PLAY_POSITION\" INTEGER NOT NULL," + // 13: recordPlayPosition
                "\"CREATE_TIME\" TEXT," + // 14: createTime
                "\"UPDATE_TIME\" TEXT," + // 15: updateTime
                "\"FILE_SIZE\" INTEGER NOT NULL );"); // 16: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAPTER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChapterEntity entity) {
        stmt.clearBindings();

        String uniId = entity.getUniId();
        if (uniId != null) {
            stmt.bindString(1, uniId);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String courseUniId = entity.getCourseUniId();
        if (courseUniId != null) {
            stmt.bindString(3, courseUniId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(4, id);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(5, courseId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(7, audioUrl);
        }
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getDuration());

        String chapterDocUrl = entity.getChapterDocUrl();
        if (chapterDocUrl != null) {
            stmt.bindString(10, chapterDocUrl);
        }

        String orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindString(11, orderIndex);
        }

        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(12, index);
        }
        stmt.bindLong(13, entity.getAudition());
        stmt.bindLong(14, entity.getRecordPlayPosition());

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(15, createTime);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(16, updateTime);
        }
        stmt.bindLong(17, entity.getFileSize());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChapterEntity entity) {
        stmt.clearBindings();

        String uniId = entity.getUniId();
        if (uniId != null) {
            stmt.bindString(1, uniId);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String courseUniId = entity.getCourseUniId();
        if (courseUniId != null) {
            stmt.bindString(3, courseUniId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(4, id);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(5, courseId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(7, audioUrl);
        }
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getDuration());

        String chapterDocUrl = entity.getChapterDocUrl();
        if (chapterDocUrl != null) {
            stmt.bindString(10, chapterDocUrl);
        }

        String orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindString(11, orderIndex);
        }

        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(12, index);
        }
        stmt.bindLong(13, entity.getAudition());
        stmt.bindLong(14, entity.getRecordPlayPosition());

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(15, createTime);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(16, updateTime);
        }
        stmt.bindLong(17, entity.getFileSize());
    }

    @Override
    protected final void attachEntity(ChapterEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ChapterEntity readEntity(Cursor cursor, int offset) {
        ChapterEntity entity = new ChapterEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uniId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseUniId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // courseId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // audioUrl
            cursor.getInt(offset + 7), // status
            cursor.getInt(offset + 8), // duration
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chapterDocUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // orderIndex
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // index
            cursor.getInt(offset + 12), // audition
            cursor.getInt(offset + 13), // recordPlayPosition
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // createTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // updateTime
            cursor.getLong(offset + 16) // fileSize
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChapterEntity entity, int offset) {
        entity.setUniId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseUniId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourseId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAudioUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setDuration(cursor.getInt(offset + 8));
        entity.setChapterDocUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrderIndex(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIndex(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAudition(cursor.getInt(offset + 12));
        entity.setRecordPlayPosition(cursor.getInt(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUpdateTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFileSize(cursor.getLong(offset + 16));
    }

    @Override
    protected final String updateKeyAfterInsert(ChapterEntity entity, long rowId) {
        return entity.getUniId();
    }

    @Override
    public String getKey(ChapterEntity entity) {
        if (entity != null) {
            return entity.getUniId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChapterEntity entity) {
        return entity.getUniId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
