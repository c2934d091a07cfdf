/*
 * Maps CourseEntity objects to rows of a SQLite table keyed by a text column, as a greenDAO
 * AbstractDao. createTable and dropTable manage the table itself. Each bindValues variant writes
 * the entity's 28 fields into statement parameters 1 to 28. readKey and both readEntity variants
 * read them back from cursor columns offset+0 to offset+27. Both directions use the order of the
 * Properties ordinals. The key is the uniId string rather than a SQLite row id, so an insert never
 * changes it. When the DAO is built with a DaoSession, attachEntity hands that session to each
 * entity it attaches.
 */
package com.zenretec.capsule.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenretec.capsule.db.entity.CourseEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COURSE_ENTITY".
*/
public class CourseEntityDao extends AbstractDao<CourseEntity, String> {

    /**
     * Must stay equal to the quoted table name used in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "COURSE_ENTITY";

    /**
     * Properties of entity CourseEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is both the cursor column index relative to offset and, plus one, the
         * statement bind index; for example Title has ordinal 3, is bound at index 4 and read from
         * offset + 3. UniId is the only property flagged true, marking it as the primary key.
         */
        public final static Property UniId = new Property(0, String.class, "uniId", true, "UNI_ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property CourseId = new Property(2, String.class, "courseId", false, "COURSE_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Subtitle = new Property(4, String.class, "subtitle", false, "SUBTITLE");
        public final static Property TagSale = new Property(5, String.class, "tagSale", false, "TAG_SALE");
        public final static Property TeacherName = new Property(6, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property TeacherTitle = new Property(7, String.class, "teacherTitle", false, "TEACHER_TITLE");
        public final static Property TeacherId = new Property(8, String.class, "teacherId", false, "TEACHER_ID");
        public final static Property TeacherPhoto = new Property(9, String.class, "teacherPhoto", false, "TEACHER_PHOTO");
        public final static Property AudioImage = new Property(10, String.class, "audioImage", false, "AUDIO_IMAGE");
        public final static Property CoverUrl = new Property(11, String.class, "coverUrl", false, "COVER_URL");
        public final static Property HotImage = new Property(12, String.class, "hotImage", false, "HOT_IMAGE");
        public final static Property BoutiqueImage = new Property(13, String.class, "boutiqueImage", false, "BOUTIQUE_IMAGE");
        public final static Property DetailImage = new Property(14, String.class, "detailImage", false, "DETAIL_IMAGE");
        /**
         * The int-typed properties map to INTEGER NOT NULL columns; bindValues always binds them
         * and readEntity reads them with getInt and no null check.
         */
        public final static Property Status = new Property(15, int.class, "status", false, "STATUS");
        public final static Property IsBuy = new Property(16, int.class, "isBuy", false, "IS_BUY");
        public final static Property OriginalPrice = new Property(17, int.class, "originalPrice", false, "ORIGINAL_PRICE");
        public final static Property SellingPrice = new Property(18, int.class, "sellingPrice", false, "SELLING_PRICE");
        /**
         * ListenCount is a String among numeric fields, so it is stored as nullable TEXT and
         * handled with the null-checked string path.
         */
        public final static Property ListenCount = new Property(19, String.class, "listenCount", false, "LISTEN_COUNT");
        public final static Property CourseLength = new Property(20, int.class, "courseLength", false, "COURSE_LENGTH");
        public final static Property ProgressIndex = new Property(21, int.class, "progressIndex", false, "PROGRESS_INDEX");
        public final static Property CreateTime = new Property(22, String.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(23, String.class, "updateTime", false, "UPDATE_TIME");
        public final static Property PresentationType = new Property(24, int.class, "presentationType", false, "PRESENTATION_TYPE");
        public final static Property MemberDiscount = new Property(25, int.class, "memberDiscount", false, "MEMBER_DISCOUNT");
        public final static Property MemberDiscountPrice = new Property(26, int.class, "memberDiscountPrice", false, "MEMBER_DISCOUNT_PRICE");
        public final static Property TradeType = new Property(27, int.class, "tradeType", false, "TRADE_TYPE");
    }

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity passes null
     * to every entity it attaches.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, leaving daoSession null.
     */
    public CourseEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can give it to each entity loaded or inserted through this
     * DAO.
     */
    public CourseEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the prefix "IF NOT EXISTS " lets the call succeed on a database
        // that already has the table; with false an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the bind indexes minus one.
        // String fields become nullable TEXT, int fields INTEGER NOT NULL, and UNI_ID is a TEXT
        // primary key that may not be null.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_ENTITY\" (" +
                "\"UNI_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uniId
                "\"UID\" TEXT," + // 1: uid
                "\"COURSE_ID\" TEXT," + // 2: courseId
                "\"TITLE\" TEXT," + // 3: title
                "\"SUBTITLE\" TEXT," + // 4: subtitle
                "\"TAG_SALE\" TEXT," + // 5: tagSale
                "\"TEACHER_NAME\" TEXT," + // 6: teacherName
                "\"TEACHER_TITLE\" TEXT," + // 7: teacherTitle
                "\"TEACHER_ID\" TEXT," + // 8: teacherId
                "\"TEACHER_PHOTO\" TEXT," + // 9: teacherPhoto
                "\"AUDIO_IMAGE\" TEXT," + // 10: audioImage
                "\"COVER_URL\" TEXT," + // 11: coverUrl
                "\"HOT_IMAGE\" TEXT," + // 12: hotImage
                "\"BOUTIQUE_IMAGE\" TEXT," + // 13: boutiqueImage
                "\"DETAIL_IMAGE\" TEXT," + // 14: detailImage
                "\"STATUS\" INTEGER NOT NULL ," + // 15: status
                "\"IS_BUY\" INTEGER NOT NULL ," + // 16: isBuy
                "\"ORIGINAL_PRICE\" INTEGER NOT NULL ," + // 17: originalPrice
                "\"SELLING_PRICE\" INTEGER NOT NULL ," + // 18: sellingPrice
                "\"LISTEN_COUNT\" TEXT," + // 19: listenCount
                "\"COURSE_LENGTH\" INTEGER NOT NULL ," + // 20: courseLength
                "\"PROGRESS_INDEX\" INTEGER NOT NULL ," + // 21: progressIndex
                "\"CREATE_TIME\" TEXT," + // 22: createTime
                "\"UPDATE_TIME\" TEXT," + // 23: updateTime
                "\"PRESENTATION_TYPE\" INTEGER NOT NULL ," + // 24: presentationType
                "\"MEMBER_DISCOUNT\" INTEGER NOT NULL ," + // 25: memberDiscount
                "\"MEMBER_DISCOUNT_PRICE\" INTEGER NOT NULL ," + // 26: memberDiscountPrice
                "\"TRADE_TYPE\" INTEGER NOT NULL );"); // 27: tradeType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Binds an entity to a greenDAO DatabaseStatement for insert or update; the index order must
     * stay identical to the SQLiteStatement variant below and to the table's column order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CourseEntity entity) {
        // Resets every parameter to NULL first, so a field skipped below because it is null is
        // stored as NULL. Without this it would keep the value bound for the previous entity when
        // the statement is reused.
        stmt.clearBindings();
 
        // A null uniId is left unbound and so stays NULL, which the NOT NULL primary key column
        // rejects on insert.
        String uniId = entity.getUniId();
        if (uniId != null) {
            stmt.bindString(1, uniId);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(3, courseId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(5, subtitle);
        }
 
        String tagSale = entity.getTagSale();
        if (tagSale != null) {
            stmt.bindString(6, tagSale);
        }
 
        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(7, teacherName);
        }
 
        String teacherTitle = entity.getTeacherTitle();
        if (teacherTitle != null) {
            stmt.bindString(8, teacherTitle);
        }
 
        String teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindString(9, teacherId);
        }
 
        String teacherPhoto = entity.getTeacherPhoto();
        if (teacherPhoto != null) {
            stmt.bindString(10, teacherPhoto);
        }
 
        String audioImage = entity.getAudioImage();
        if (audioImage != null) {
            stmt.bindString(11, audioImage);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(12, coverUrl);
        }
 
        String hotImage = entity.getHotImage();
        if (hotImage != null) {
            stmt.bindString(13, hotImage);
        }
 
        String boutiqueImage = entity.getBoutiqueImage();
        if (boutiqueImage != null) {
            stmt.bindString(14, boutiqueImage);
        }
 
        String detailImage = entity.getDetailImage();
        if (detailImage != null) {
            stmt.bindString(15, detailImage);
        }
        // The int fields are bound unconditionally and widened to long. Their columns are NOT
        // NULL, so every row gets a value for them.
        stmt.bindLong(16, entity.getStatus());
        stmt.bindLong(17, entity.getIsBuy());
        stmt.bindLong(18, entity.getOriginalPrice());
        stmt.bindLong(19, entity.getSellingPrice());
 
        // listenCount sits between int fields but is a String, so it takes the null-checked
        // bindString path at index 20.
        String listenCount = entity.getListenCount();
        if (listenCount != null) {
            stmt.bindString(20, listenCount);
        }
        stmt.bindLong(21, entity.getCourseLength());
        stmt.bindLong(22, entity.getProgressIndex());
 
        // Both time fields are bound as strings exactly as the entity holds them, with no parsing
        // or conversion.
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(23, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(24, updateTime);
        }
        stmt.bindLong(25, entity.getPresentationType());
        stmt.bindLong(26, entity.getMemberDiscount());
        stmt.bindLong(27, entity.getMemberDiscountPrice());
        stmt.bindLong(28, entity.getTradeType());
    }

    /**
     * Same mapping as the DatabaseStatement variant, for a plain Android SQLiteStatement. A change
     * to one method's indexes must be made in the other as well.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CourseEntity entity) {
        // Cleared for the same reason as above: unbound nulls must not inherit values from an
        // earlier entity.
        stmt.clearBindings();
 
        String uniId = entity.getUniId();
        if (uniId != null) {
            stmt.bindString(1, uniId);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(3, courseId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(5, subtitle);
        }
 
        String tagSale = entity.getTagSale();
        if (tagSale != null) {
            stmt.bindString(6, tagSale);
        }
 
        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(7, teacherName);
        }
 
        String teacherTitle = entity.getTeacherTitle();
        if (teacherTitle != null) {
            stmt.bindString(8, teacherTitle);
        }
 
        String teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindString(9, teacherId);
        }
 
        String teacherPhoto = entity.getTeacherPhoto();
        if (teacherPhoto != null) {
            stmt.bindString(10, teacherPhoto);
        }
 
        String audioImage = entity.getAudioImage();
        if (audioImage != null) {
            stmt.bindString(11, audioImage);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(12, coverUrl);
        }
 
        String hotImage = entity.getHotImage();
        if (hotImage != null) {
            stmt.bindString(13, hotImage);
        }
 
        String boutiqueImage = entity.getBoutiqueImage();
        if (boutiqueImage != null) {
            stmt.bindString(14, boutiqueImage);
        }
 
        String detailImage = entity.getDetailImage();
        if (detailImage != null) {
            stmt.bindString(15, detailImage);
        }
        stmt.bindLong(16, entity.getStatus());
        stmt.bindLong(17, entity.getIsBuy());
        stmt.bindLong(18, entity.getOriginalPrice());
        stmt.bindLong(19, entity.getSellingPrice());
 
        String listenCount = entity.getListenCount();
        if (listenCount != null) {
            stmt.bindString(20, listenCount);
        }
        stmt.bindLong(21, entity.getCourseLength());
        stmt.bindLong(22, entity.getProgressIndex());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(23, createTime);
        }
 
        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(24, updateTime);
        }
        stmt.bindLong(25, entity.getPresentationType());
        stmt.bindLong(26, entity.getMemberDiscount());
        stmt.bindLong(27, entity.getMemberDiscountPrice());
        stmt.bindLong(28, entity.getTradeType());
    }

    /**
     * Runs the base attach first, then stores this DAO's session in the entity.
     */
    @Override
    protected final void attachEntity(CourseEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is the first of the entity's columns. A NULL column yields a null key rather than an
     * exception.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CourseEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the constructor, whose argument order must match the column
        // order. offset shifts every index, so the same mapping works when this entity's columns
        // begin later in a wider cursor. String columns return null for NULL, while int columns
        // are read directly with getInt.
        CourseEntity entity = new CourseEntity(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uniId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subtitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tagSale
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // teacherName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // teacherTitle
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // teacherId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // teacherPhoto
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // audioImage
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // coverUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // hotImage
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // boutiqueImage
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // detailImage
            cursor.getInt(offset + 15), // status
            cursor.getInt(offset + 16), // isBuy
            cursor.getInt(offset + 17), // originalPrice
            cursor.getInt(offset + 18), // sellingPrice
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // listenCount
            cursor.getInt(offset + 20), // courseLength
            cursor.getInt(offset + 21), // progressIndex
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // createTime
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // updateTime
            cursor.getInt(offset + 24), // presentationType
            cursor.getInt(offset + 25), // memberDiscount
            cursor.getInt(offset + 26), // memberDiscountPrice
            cursor.getInt(offset + 27) // tradeType
        );
        // The caller receives a fresh object each time; this method does no caching or session
        // lookup itself.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CourseEntity entity, int offset) {
        // Overwrites every field of an existing entity in place from the cursor, using the same
        // offsets as the constructing variant above.
        entity.setUniId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubtitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTagSale(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTeacherName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTeacherTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTeacherId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTeacherPhoto(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAudioImage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCoverUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHotImage(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBoutiqueImage(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDetailImage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Only the string setters check for NULL; int columns are read straight with getInt,
        // relying on the NOT NULL schema.
        entity.setStatus(cursor.getInt(offset + 15));
        entity.setIsBuy(cursor.getInt(offset + 16));
        entity.setOriginalPrice(cursor.getInt(offset + 17));
        entity.setSellingPrice(cursor.getInt(offset + 18));
        entity.setListenCount(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCourseLength(cursor.getInt(offset + 20));
        entity.setProgressIndex(cursor.getInt(offset + 21));
        entity.setCreateTime(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUpdateTime(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPresentationType(cursor.getInt(offset + 24));
        entity.setMemberDiscount(cursor.getInt(offset + 25));
        entity.setMemberDiscountPrice(cursor.getInt(offset + 26));
        entity.setTradeType(cursor.getInt(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(CourseEntity entity, long rowId) {
        // rowId is ignored because the key is the entity's own uniId text, not the SQLite row id;
        // the returned key is whatever the entity already held.
        return entity.getUniId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CourseEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUniId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CourseEntity entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity. A null uniId reports the entity as keyless.
        return entity.getUniId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows entities of this type to be written back with update operations,
        // not only inserted.
        return true;
    }
    
}
