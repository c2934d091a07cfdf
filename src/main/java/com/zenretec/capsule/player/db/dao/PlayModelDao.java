package com.zenretec.capsule.player.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenretec.capsule.player.db.entity.PlayModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAY_MODEL". Keyed by playlistId; the playlist itself is not stored.
*/
public class PlayModelDao extends AbstractDao<PlayModel, String> {

    public static final String TABLENAME = "PLAY_MODEL";

    public static class Properties {
        public final static Property PlaylistId = new Property(0, String.class, "playlistId", true, "PLAYLIST_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Subtitle = new Property(2, String.class, "subtitle", false, "SUBTITLE");
        public final static Property TeacherName = new Property(3, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property CoverUrl = new Property(4, String.class, "coverUrl", false, "COVER_URL");
        public final static Property PlayIndex = new Property(5, int.class, "playIndex", false, "PLAY_INDEX");
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property IsBuy = new Property(7, int.class, "isBuy", false, "IS_BUY");
        public final static Property OriginalPrice = new Property(8, int.class, "originalPrice", false, "ORIGINAL_PRICE");
        public final static Property SellingPrice = new Property(9, int.class, "sellingPrice", false, "SELLING_PRICE");
        public final static Property MemberDiscount = new Property(10, int.class, "memberDiscount", false, "MEMBER_DISCOUNT");
        public final static Property MemberDiscountPrice = new Property(11, int.class, "memberDiscountPrice", false, "MEMBER_DISCOUNT_PRICE");
        public final static Property TradeType = new Property(12, int.class, "tradeType", false, "TRADE_TYPE");
        public final static Property PresentationType = new Property(13, int.class, "presentationType", false, "PRESENTATION_TYPE");
        public final static Property LoadFromLocal = new Property(14, boolean.class, "loadFromLocal", false, "LOAD_FROM_LOCAL");
    }

    public PlayModelDao(DaoConfig config) {
        super(config);
    }

    public PlayModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_MODEL\" (" + //
                "\"PLAYLIST_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: playlistId
                "\"TITLE\" TEXT," + // 1: title
                "\"SUBTITLE\" TEXT," + // 2: subtitle
                "\"TEACHER_NAME\" TEXT," + // 3: teacherName
                "\"COVER_URL\" TEXT," + // 4: coverUrl
                "\"PLAY_INDEX\" INTEGER NOT NULL," + // 5: playIndex
                "\"STATUS\" INTEGER NOT NULL," + // 6: status
                "\"IS_BUY\" INTEGER NOT NULL," + // 7: isBuy
                "\"ORIGINAL_PRICE\" INTEGER NOT NULL," + // 8: originalPrice
                "\"SELLING_PRICE\" INTEGER NOT NULL," + // 9: sellingPrice
                "\"MEMBER_DISCOUNT\" INTEGER NOT NULL," + // 10: memberDiscount
                "\"MEMBER_DISCOUNT_PRICE\" INTEGER NOT NULL," + // 11: memberDiscountPrice
                "\"TRADE_TYPE\" INTEGER NOT NULL," + // 12: tradeType
                "\"PRESENTATION_TYPE\" INTEGER NOT NULL," + // 13: presentationType
                "\"LOAD_FROM_LOCAL\" INTEGER NOT NULL );"); // 14: loadFromLocal
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayModel entity) {
        stmt.clearBindings();

        String playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindString(1, playlistId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(3, subtitle);
        }

        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(4, teacherName);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
        stmt.bindLong(6, entity.getPlayIndex());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getIsBuy());
        stmt.bindLong(9, entity.getOriginalPrice());
        stmt.bindLong(10, entity.getSellingPrice());
        stmt.bindLong(11, entity.getMemberDiscount());
        stmt.bindLong(12, entity.getMemberDiscountPrice());
        stmt.bindLong(13, entity.getTradeType());
        stmt.bindLong(14, entity.getPresentationType());
        stmt.bindLong(15, entity.getLoadFromLocal() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayModel entity) {
        stmt.clearBindings();

        String playlistId = entity.getPlaylistId();
        if (playlistId != null) {
            stmt.bindString(1, playlistId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(3, subtitle);
        }

        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(4, teacherName);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(5, coverUrl);
        }
        stmt.bindLong(6, entity.getPlayIndex());
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getIsBuy());
        stmt.bindLong(9, entity.getOriginalPrice());
        stmt.bindLong(10, entity.getSellingPrice());
        stmt.bindLong(11, entity.getMemberDiscount());
        stmt.bindLong(12, entity.getMemberDiscountPrice());
        stmt.bindLong(13, entity.getTradeType());
        stmt.bindLong(14, entity.getPresentationType());
        stmt.bindLong(15, entity.getLoadFromLocal() ? 1L : 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public PlayModel readEntity(Cursor cursor, int offset) {
        PlayModel entity = new PlayModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // playlistId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subtitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // teacherName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverUrl
            cursor.getInt(offset + 5), // playIndex
            cursor.getInt(offset + 6), // status
            cursor.getInt(offset + 7), // isBuy
            cursor.getInt(offset + 8), // originalPrice
            cursor.getInt(offset + 9), // sellingPrice
            cursor.getInt(offset + 10), // memberDiscount
            cursor.getInt(offset + 11), // memberDiscountPrice
            cursor.getInt(offset + 12), // tradeType
            cursor.getInt(offset + 13), // presentationType
            cursor.getShort(offset + 14) != 0 // loadFromLocal
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayModel entity, int offset) {
        entity.setPlaylistId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTeacherName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlayIndex(cursor.getInt(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setIsBuy(cursor.getInt(offset + 7));
        entity.setOriginalPrice(cursor.getInt(offset + 8));
        entity.setSellingPrice(cursor.getInt(offset + 9));
        entity.setMemberDiscount(cursor.getInt(offset + 10));
        entity.setMemberDiscountPrice(cursor.getInt(offset + 11));
        entity.setTradeType(cursor.getInt(offset + 12));
        entity.setPresentationType(cursor.getInt(offset + 13));
        entity.setLoadFromLocal(cursor.getShort(offset + 14) != 0);
    }

    @Override
    protected final String updateKeyAfterInsert(PlayModel entity, long rowId) {
        return entity.getPlaylistId();
    }

    @Override
    public String getKey(PlayModel entity) {
        if (entity != null) {
            return entity.getPlaylistId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayModel entity) {
        return entity.getPlaylistId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
