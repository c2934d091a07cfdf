/*
 * Reads an older offline-video database and manages an older statistics table and per-user
 * database files. The constructor only builds the statistics helper. The offline-video helper is
 * created lazily by findAllClass or findAllCourse from the database name they receive, and after
 * that the same helper serves addDownloadInfo and findAllVideo. Each query maps one cursor row at
 * a time into a model object through a private converter, then closes both cursor and database
 * through releas. Existence checks look at sqlite_master for a table and at the context's database
 * list for whole files.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.OffVideoDbHelperV7;
import com.zenronex.ikk.db.OfflinePlayHelper;
import com.zenronex.ikk.db.model.DownloadClassRecord;
import com.zenronex.ikk.db.model.DownloadCourseInfo;
import com.zenronex.ikk.db.model.MediaResource;

import java.util.ArrayList;

/**
 * 数据操作
 */
public class OldDataOperatorDao {
    /**
     * Used to list and delete database files and to build the offline-video helper.
     */
    private Context context;
    /**
     * Stays null until findAllClass or findAllCourse creates it; once set, dbName arguments passed
     * to later calls are not used.
     */
    private OffVideoDbHelperV7 oldOffVideoSQLiteHelper;
    private OfflinePlayHelper oldOfflinePlayVideoStatisSQLHelper;

    /**
     * 构造函数，创建统计数据库帮助对象
     */
    public OldDataOperatorDao(Context context, String dbName) {
        // Only the statistics helper is built here; the constructor does not read dbName.
        oldOfflinePlayVideoStatisSQLHelper = new OfflinePlayHelper(context);
        this.context = context;
    }

    /**
     * 判断 offlineStatistics 表是否存在
     *
     * @return true 存在 ， false 不存在
     */
    public boolean isOfflinePlayVideoTableExist() {
        boolean result = false;
        SQLiteDatabase db = oldOfflinePlayVideoStatisSQLHelper.getWritableDatabase();
        // sqlite_master lists every schema object, so filtering by type "table" and comparing
        // names exactly finds offlineStatistics, stopping at the first match.
        Cursor c = db.rawQuery("select name from sqlite_master where type=? order by name", new String[]{"table"});
        while (c.moveToNext()) {
            String name = c.getString(0);
            if (name.equals("offlineStatistics")) {
                result = true;
                break;
            }
        }
        // Only the cursor is closed; the database handle obtained from the helper stays open.
        c.close();
        return result;
    }

    /**
     * 删除offlineStatistics表
     */
    public void dropOfflinePlayVideoTable() {
        SQLiteDatabase db = oldOfflinePlayVideoStatisSQLHelper.getWritableDatabase();
        // The statement has no IF EXISTS clause, so SQLite raises an error when the table is
        // absent; isOfflinePlayVideoTableExist can be checked first.
        db.execSQL("Drop Table offlineStatistics");
    }


    /**
     * 判断一个数据库是否存在
     *
     * @param name
     * @return true 存在， false不存在
     */
    public boolean isDatabaseExist(String name) {
        boolean result = false;
        // databaseList returns the names of the app's private database files; the comparison is
        // exact and case-sensitive, e.g. "offVideo7.db" does not match "offvideo7.db".
        String[] dbs = context.databaseList();
        for (String db : dbs) {
            if (db.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 删除一个数据库
     *
     * @param name
     */
    public void deleteDatabase(String name) {
        context.deleteDatabase(name);
    }

    /**
     * 删除下载播放的数据库
     *
     * @param userId
     */
    public void deleteDownloadDatabase(String userId) {
        // For userId "42" the file deleted is offVideo42.db; the boolean result of deleteDatabase
        // is not used.
        String dbName = "offVideo" + userId + ".db";
        context.deleteDatabase(dbName);
    }

    /**
     * 插入10条示例下载数据
     */
    public void addDownloadInfo() {
        String tableName1 = "offVideo";
        String tableName2 = "courseInfo";
        String tableName3 = "downloadVideos";
        // Uses the lazily created helper, so findAllClass or findAllCourse must have run on this
        // instance first.
        SQLiteDatabase db = oldOffVideoSQLiteHelper.getWritableDatabase();
        // Each pass i writes one row into each of the three tables, with every column set to i or
        // to a string built from i; e.g. i = 3 gives class_name "class3" and download_state "3",
        // so each table gains ten rows.
        for(int i = 0 ; i < 10 ; i ++){
            ContentValues values = new ContentValues();
            values.put("class_name" , "class" + i);
            values.put("VideoTimeLength" , i);
            values.put("stepIndex" , i);
            values.put("classIndex" , i);
            values.put("course_id" , i);
            values.put("sid" , i);
            values.put("download_state" , "" + i);
            values.put("cid" , i);
            values.put("endPos" , i);
            values.put("realityEndPos" , i);
            values.put("savedStartPos" , i);
            values.put("isNew" , 1);
            values.put("uid" , i);
            db.insert(tableName1 , null , values);

            ContentValues values2 = new ContentValues();
            values2.put("course_id" , i);
            values2.put("s_id"  , i);
            values2.put("expiryTime" , i);
            values2.put("photo_url", i);
            values2.put("course_name" , "course" + i);
            db.insert(tableName2 , null , values2);

            ContentValues values3 = new ContentValues();
            values3.put("cid" , i);
            values3.put("file_url" , i);
            values3.put("file_title", i);
            values3.put("videoKey" , i);
            values3.put("vid" , i);
            values3.put("end_pos" , i);
            db.insert(tableName3, null , values3);
        }
        // The database is closed once, after all thirty inserts.
        releas(db , null);
    }

    /**
     * 查询所有下载课堂列表
     */
    public ArrayList<DownloadClassRecord> findAllClass(String dbName) {
        DownloadClassRecord downloadClassRecord;
        // The first call creates the helper from dbName; later calls reuse it whatever dbName they
        // pass.
        if(oldOffVideoSQLiteHelper == null){
             oldOffVideoSQLiteHelper = new OffVideoDbHelperV7(context , dbName);
        }
        SQLiteDatabase db = oldOffVideoSQLiteHelper.getWritableDatabase();
        // Rows are ordered by stepIndex, then classIndex, then class_name, all ascending, since
        // ascending is SQLite's default when no direction is given.
        Cursor cursor = db.query("offVideo", null, null, null, null, null, " stepIndex , classIndex, class_name asc");
        ArrayList<DownloadClassRecord> downloadClassRecords = new ArrayList<>();
        while (cursor.moveToNext()) {
            downloadClassRecord = cursorToClass(cursor);
            downloadClassRecords.add(downloadClassRecord);
        }
        // Closing the database here means the next query reopens it through the same helper.
        releas(db, cursor);
        return downloadClassRecords;
    }

    /**
     * 查询所有下载课程列表
     */
    public ArrayList<DownloadCourseInfo> findAllCourse(String dbName) {
        DownloadCourseInfo downloadCourseInfo;
        if(oldOffVideoSQLiteHelper == null){
            oldOffVideoSQLiteHelper = new OffVideoDbHelperV7(context , dbName);
        }
        SQLiteDatabase db = oldOffVideoSQLiteHelper.getWritableDatabase();
        // No order is given, so rows come back in the table's natural order.
        Cursor cursor = db.query("courseInfo", null, null, null, null, null, null);
        ArrayList<DownloadCourseInfo> downloadCourseInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            downloadCourseInfo = cursorToCourse(cursor);
            downloadCourseInfos.add(downloadCourseInfo);
        }
        releas(db, cursor);
        return downloadCourseInfos;
    }

    /**
     * 查询所有下载视频列表
     */
    public ArrayList<MediaResource> findAllVideo(String dbName) {
        MediaResource mediaResource;
        // Reads through the helper created by findAllClass or findAllCourse; the dbName parameter
        // is not used here.
        SQLiteDatabase db = oldOffVideoSQLiteHelper.getReadableDatabase();
        Cursor cursor = db.query("downloadVideos", null, null, null, null, null, null);
        ArrayList<MediaResource> mediaResources = new ArrayList<>();
        while (cursor.moveToNext()) {
            mediaResource = cursorToVideo(cursor);
            mediaResources.add(mediaResource);
        }
        releas(db, cursor);
        return mediaResources;
    }

    /**
     * 游标转换为课堂实体类实例，以备查询
     *
     * @param cursor
     * @return
     */
    private DownloadClassRecord cursorToClass(Cursor cursor) {
        // Each setter reads one fixed column, and the pairs do not follow the names: sid comes
        // from savedStartPos, courseId from sid, userId from VideoTimeLength, totalSeconds from
        // uid, and so on. Changes to the table or the model must keep these pairs.
        DownloadClassRecord downloadClassRecord = new DownloadClassRecord();
        downloadClassRecord.setSid(cursor.getLong(cursor.getColumnIndex("savedStartPos")));
        downloadClassRecord.setClassId(cursor.getLong(cursor.getColumnIndex("cid")));
        downloadClassRecord.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
        downloadClassRecord.setStatus(cursor.getString(cursor.getColumnIndex("download_state")));
        downloadClassRecord.setVersion(cursor.getInt(cursor.getColumnIndex("stepIndex")));
        downloadClassRecord.setProgress(cursor.getInt(cursor.getColumnIndex("classIndex")));
        downloadClassRecord.setTotalSeconds(cursor.getLong(cursor.getColumnIndex("uid")));
        downloadClassRecord.setWatchedSeconds(cursor.getLong(cursor.getColumnIndex("endPos")));
        downloadClassRecord.setStartTime(cursor.getInt(cursor.getColumnIndex("course_id")));
        downloadClassRecord.setCourseId(cursor.getLong(cursor.getColumnIndex("sid")));
        downloadClassRecord.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("realityEndPos")));
        downloadClassRecord.setUserId(cursor.getLong(cursor.getColumnIndex("VideoTimeLength")));
        // isNew equal to 1 marks the record finished; 0 or any other value gives false.
        downloadClassRecord.setFinished(cursor.getInt(cursor.getColumnIndex("isNew")) == 1 ? true : false);

        return downloadClassRecord;
    }

    /**
     * 游标转换为课程实体类实例，以备查询
     *
     * @param cursor
     * @return
     */
    private DownloadCourseInfo cursorToCourse(Cursor cursor) {
        DownloadCourseInfo downloadCourseInfo = new DownloadCourseInfo();
        downloadCourseInfo.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
        downloadCourseInfo.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photo_url")));
        downloadCourseInfo.setCourseId(cursor.getLong(cursor.getColumnIndex("course_id")));
        downloadCourseInfo.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("isOld")));
        downloadCourseInfo.setSid(cursor.getLong(cursor.getColumnIndex("s_id")));
        // Only a stored 1 gives true; every other value gives false.
        downloadCourseInfo.setIsNew(cursor.getInt(cursor.getColumnIndex("isNew")) == 1 ? true : false);

        // 无有效期时视为永不过期
        long payEndTime = cursor.getLong(cursor.getColumnIndex("expiryTime"));
        // An expiryTime of 0 or below becomes Long.MAX_VALUE, so later comparisons treat the
        // course as never expiring; 5000 stays 5000.
        downloadCourseInfo.setPayEndTime(payEndTime <= 0 ? Long.MAX_VALUE : payEndTime);

        return downloadCourseInfo;
    }

    /**
     * 游标转换为视频实体类实例，以备查询
     *
     * @param cursor
     * @return
     */
    private MediaResource cursorToVideo(Cursor cursor) {
        MediaResource mediaResource = new MediaResource();
        mediaResource.setResourceId(cursor.getLong(cursor.getColumnIndex("cid")));
        mediaResource.setUrl(cursor.getString(cursor.getColumnIndex("file_url")));
        // The thumbnail URL is read from file_title, the name from videoKey, and the file size
        // from end_pos.
        mediaResource.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("file_title")));
        mediaResource.setOwnerId(cursor.getLong(cursor.getColumnIndex("vid")));
        mediaResource.setName(cursor.getString(cursor.getColumnIndex("videoKey")));
        mediaResource.setFileSize(cursor.getLong(cursor.getColumnIndex("end_pos")));
        return mediaResource;
    }

    /**
     * 关闭数据库
     *
     * @param database
     * @param cursor
     */
    private void releas(SQLiteDatabase database, Cursor cursor) {
        // Either argument may be null; insert-only callers pass a null cursor.
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
    }

}
