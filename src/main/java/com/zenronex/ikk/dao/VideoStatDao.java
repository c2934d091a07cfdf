/*
 * Buffers statistics strings as rows of the videoStat table and lets them be counted, read out and
 * cleared together. Each public method locks on VideoStatDao.class, so calls from all instances
 * run one at a time. Each one wraps its work in a transaction and ends by closing the helper.
 * Failures after the database is opened are printed and swallowed, so callers get an empty or
 * partial list, a zero count or false instead of an exception.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.StatHelper;

import java.util.ArrayList;

/**
 * 视频统计信息数据库管理类
 */
public class VideoStatDao {
    private StatHelper helper;
    Context context;

    public VideoStatDao(Context context) {
        helper = new StatHelper(context);
        this.context = context;
    }

    /**
     * 添加一条记录
     *
     * @param s 统计数据
     */
    public void add(String s) {
        // The lock is the class object, not this instance, so two VideoStatDao objects cannot
        // interleave their work.
        synchronized (VideoStatDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("data", s);
                db.insert("videoStat", null, cv);
                // Without this mark, endTransaction in the finally block rolls the insert back,
                // which is what happens when insert throws.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                release(db, null);
            }

        }
    }

    /**
     * 清空表数据
     *
     * @return true 成功， false失败
     */
    public boolean delete() {
        synchronized (VideoStatDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            boolean success = false;

            try {
                db.beginTransaction();
                // A null where clause removes every row.
                db.delete("videoStat", null, null);
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                release(db, null);
            }
            // Returns false when the delete was rolled back.
            return success;
        }
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public ArrayList<String> findAll() {
        synchronized (VideoStatDao.class) {

            SQLiteDatabase db = helper.getReadableDatabase();

            ArrayList<String> videoStatInfos = new ArrayList<>();
            String tName = "videoStat";
            Cursor cursor = null;

            try {
                // This transaction is never marked successful, so endTransaction rolls it back; a
                // read changes nothing, so the result is unaffected.
                db.beginTransaction();
                cursor = db.query(tName, new String[]{"data"}, "", null, null, null, null);
                while (cursor.moveToNext()) {
                    videoStatInfos.add(cursor.getString(cursor.getColumnIndex("data")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                // Any rows read before an exception are still returned.
                release(db, cursor);
            }
            return videoStatInfos;
        }
    }

    /**
     * 获取数据库中数据数
     *
     * @return 数据库中数据条数
     */
    public int getCount() {
        synchronized (VideoStatDao.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String tName = "videoStat";
            Cursor cursor = null;
            int count = 0;
            try {
                db.beginTransaction();
                cursor = db.query(tName, null, "", null, null, null, null);
                // Counts by loading every row into a cursor rather than by a COUNT query.
                count = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                try {
                    // Ending the transaction only when one is open, and swallowing cleanup errors,
                    // lets the count still be returned when beginTransaction or release fails.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                } catch (Exception e) {

                }
                try {
                    release(db, cursor);
                } catch (Exception lastException) {

                }
            }
            return count;
        }
    }

    /**
     * 释放数据库，关闭游标
     *
     * @param db
     * @param cursor
     */
    private void release(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            // Closes through the helper, which closes its open database, rather than through the
            // handle passed in.
            helper.close();
        }
    }
}
