package com.zenronex.ikk.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenronex.ikk.db.model.MediaResource;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD_VIDEO".
 * The key is "vid:cid", as the download list keys its rows.
 */
public class DownloadVideoDao extends AbstractDao<MediaResource, String> {

    public static final String TABLENAME = "DOWNLOAD_VIDEO";

    /** Properties of entity MediaResource, usable in QueryBuilder. */
    public static class Properties {
        public final static Property VidAndCid = new Property(0, String.class, "vidAndCid", true, "_id");
        public final static Property Vid = new Property(1, long.class, "ownerId", false, "VID");
        public final static Property Cid = new Property(2, long.class, "resourceId", false, "CID");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property ThumbnailUrl = new Property(4, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property FileSize = new Property(5, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
    }

    private DaoSession daoSession;

    public DownloadVideoDao(DaoConfig config) {
        super(config);
    }

    public DownloadVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_VIDEO\" (" +
                "\"_id\" TEXT PRIMARY KEY NOT NULL," +
                "\"VID\" INTEGER NOT NULL," +
                "\"CID\" INTEGER NOT NULL," +
                "\"URL\" TEXT," +
                "\"THUMBNAIL_URL\" TEXT," +
                "\"FILE_SIZE\" INTEGER NOT NULL," +
                "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_VIDEO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaResource entity) {
        stmt.clearBindings();
        stmt.bindString(1, getKey(entity));
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getResourceId());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(5, thumbnailUrl);
        }
        stmt.bindLong(6, entity.getFileSize());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaResource entity) {
        stmt.clearBindings();
        stmt.bindString(1, getKey(entity));
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getResourceId());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(5, thumbnailUrl);
        }
        stmt.bindLong(6, entity.getFileSize());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
    }

    @Override
    protected final void attachEntity(MediaResource entity) {
        super.attachEntity(entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MediaResource readEntity(Cursor cursor, int offset) {
        MediaResource entity = new MediaResource(
            cursor.getLong(offset + 1),
            cursor.getLong(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.getLong(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MediaResource entity, int offset) {
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setResourceId(cursor.getLong(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnailUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileSize(cursor.getLong(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final String updateKeyAfterInsert(MediaResource entity, long rowId) {
        return getKey(entity);
    }

    @Override
    public String getKey(MediaResource entity) {
        if (entity != null) {
            return entity.getOwnerId() + ":" + entity.getResourceId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaResource entity) {
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
