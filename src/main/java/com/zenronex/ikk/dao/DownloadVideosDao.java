/*
 * Stores downloaded video records in a local SQLite table, each keyed by a string built from the
 * owner id and the resource id joined by a colon. Writes go through insertOrUpdate, which looks
 * the key up with findPlayModel and then inserts or updates. packData and extractData convert
 * between MediaResource fields and table columns, and every read and write depends on that same
 * column mapping. Callers share one helper through getInstance. Database errors are printed rather
 * than thrown, so failures show up only as null, empty or zero results.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.gen.DaoSession;
import com.zenronex.ikk.db.model.MediaResource;

import java.util.ArrayList;
import java.util.List;

public class DownloadVideosDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "video.db";
    private static final String TABLE_NAME = "videoTable";

    /**
     * Single shared instance created lazily by getInstance, so all callers share one helper and
     * its synchronized methods lock on the same object.
     */
    private static DownloadVideosDao videoDao = null;

    public DownloadVideosDao() {
        // Opens "video.db" at schema version 1 through the application context, so the helper does
        // not hold an Activity context.
        super(IkkApp.initCache().getApplicationContext(), DB_NAME, null, 1);
    }

    public DownloadVideosDao(Context context, String name) {
        super(IkkApp.initCache().getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized DownloadVideosDao getInstance() {
        if (videoDao == null) {
            videoDao = new DownloadVideosDao();
        }
        return videoDao;
    }

    public void daoshuju() {
        DaoSession daoManager = DatabaseManager.getSession();
        daoManager.getDownloadVideoDao().queryRaw("");
    }

    // 更新视频key
    public void updateVideoKey(long vid, long cid, String videoKey) {
        // The lookup key is ownerId plus ":" plus resourceId, so vid 12 and cid 34 give "12:34".
        // The video key is kept in the model's name field, which packData writes to the videoKey
        // column.
        MediaResource model = findPlayModel(vid + ":" + cid);
        if (model != null) {
            model.setName(videoKey);
            insertOrUpdate(model);
        }
    }

    // 获得视频key
    public String getVideoKey(long vid, long cid) {
        MediaResource model = findPlayModel(vid + ":" + cid);
        if (model == null) {
            return null;
        } else {
            return model.getName();
        }
    }

    public ArrayList<DownloadVideoInfo> findVideoByCid(Long vid) {
        ArrayList<DownloadVideoInfo> list = new ArrayList<DownloadVideoInfo>();
        Cursor cursor = null;
        try {
            // The argument is bound to the cid column as a string. The method returns an empty
            // list when there are no matching rows or when the query fails.
            cursor = rawQuery("SELECT * FROM videoTable WHERE cid=?",
                    new String[]{"" + vid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DownloadVideoInfo data = extractData(cursor);
                    list.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Sets every item's resourceId to vid before it is saved. A failed write does not stop the
     * loop: the remaining items are still saved, and the method returns false. A null list counts
     * as success.
     */
    public boolean add(List<DownloadVideoInfo> datas, long vid) {
        if (datas != null) {
            boolean flag = true;
            for (MediaResource data : datas) {
                data.setResourceId(vid);
                if (insertOrUpdate(data) <= 0) {
                    flag = false;
                }
            }
            return flag;
        } else {
            return true;
        }
    }

    public boolean add(List<MediaResource> datas) {
        if (datas != null) {
            boolean flag = true;
            for (MediaResource data : datas) {
                if (insertOrUpdate(data) <= 0) {
                    flag = false;
                }
            }
            return flag;
        } else {
            return true;
        }
    }

    public synchronized int insertOrUpdate(MediaResource model) {
        // Checks for an existing row before writing because vidAndCid is the primary key, so
        // inserting a duplicate would fail. The method is synchronized so that the check and the
        // write are not interleaved with other synchronized calls on this instance.
        if (null == findPlayModel(model.getOwnerId() + ":" + model.getResourceId())) {
            return insert(model);
        } else {
            return update(model);
        }
    }

    public ArrayList<MediaResource> findAll() {
        ArrayList<MediaResource> list = new ArrayList<MediaResource>();
        Cursor cursor = null;
        try {
            // Query with no selection, grouping or ordering, which returns every row and all
            // columns.
            cursor = getReadableDatabase().query(TABLE_NAME, null, null, null,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaResource data = extractData(cursor);
                    list.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public synchronized MediaResource findPlayModel(String vidAndCid) {
        MediaResource data = null;
        Cursor cursor = null;
        try {
            cursor = rawQuery("SELECT * FROM videoTable WHERE vidAndCid=?",
                    new String[]{vidAndCid});
            // Only the first matching row is read. The method returns null if no row matches or
            // the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                data = extractData(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * Returns null instead of throwing if the database cannot be opened or the SQL fails. Every
     * caller checks for a null cursor and closes it.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return getReadableDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private synchronized int update(MediaResource model) {
        SQLiteDatabase db = null;
        int id = 0;
        try {
            db = getWritableDatabase();
            // If an exception is thrown before setTransactionSuccessful, endTransaction in the
            // finally block rolls back the change.
            db.beginTransaction();
            ContentValues values = packData(model);
            // Returns the number of rows changed, which is 0 when no row has this key. A result of
            // 0 makes add report failure.
            id = db.update(TABLE_NAME, values,
                    "vidAndCid=?",
                    new String[]{model.getOwnerId() + ":" + model.getResourceId()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            id = 0;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    private int insert(MediaResource model) {
        SQLiteDatabase db = null;
        int id = 0;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            ContentValues values = packData(model);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure. The <= 0 checks in
            // add treat both -1 and 0 as failures.
            id = (int) db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    protected synchronized void delete(String vidAndCid) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // Uses the same transaction pattern as insert and update, but nothing reports whether
            // any row was removed.
            db.delete(TABLE_NAME, "cid=?", new String[]{vidAndCid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ContentValues packData(MediaResource model) {
        ContentValues values = new ContentValues();
        // Computes the primary-key string in the same way as insertOrUpdate and update, so later
        // lookups find the row.
        values.put("vidAndCid", model.getOwnerId() + ":"
                + model.getResourceId());
        values.put("vid", model.getOwnerId()); //vid
        values.put("cid", model.getResourceId()); //cid
        values.put("palyUrl", model.getUrl());
        values.put("title", model.getThumbnailUrl());
        values.put("videoKey", model.getName());
        values.put("contentLength", model.getFileSize());
        return values;
    }

    public DownloadVideoInfo extractData(Cursor cursor) {
        if (cursor == null)
            return null;
        DownloadVideoInfo data = new DownloadVideoInfo();
        // The column names must match those created in onCreate. contentLength is read back with
        // getInt.
        data.setOwnerId(cursor.getLong(cursor.getColumnIndex("vid")));
        data.setResourceId(cursor.getLong(cursor.getColumnIndex("cid")));
        data.setUrl(cursor.getString(cursor.getColumnIndex("palyUrl")));
        data.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("title")));
        data.setName(cursor.getString(cursor.getColumnIndex("videoKey")));
        data.setFileSize(cursor.getInt(cursor.getColumnIndex("contentLength")));
        return data;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column types are not native SQLite type names, so SQLite assigns them affinity by
        // its name rules. vidAndCid is the primary key, which makes each owner and resource pair
        // unique.
        db.execSQL("create table videoTable(vidAndCid STRING PRIMARY KEY,vid LONG,cid LONG,palyUrl STRING,title STRING,videoKey STRING,contentLength INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
