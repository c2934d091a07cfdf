/*
 * Stores per-video playback state (position, duration, watch state) in a watchVideos table,
 * grouped by a cid and identified by play URL. Each public method opens the SQLite database
 * through WatchHistoryDbHelper, works on it and then closes it, so no connection is held between
 * calls. update acts as an upsert keyed on file_url, add inserts without checking, findVideosByCid
 * reads rows back into VideoInfo beans, and delete removes every row of one cid.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.bean.VideoInfo;
import com.zenronex.ikk.db.WatchHistoryDbHelper;

import java.util.ArrayList;
import java.util.List;

public class WatchVideosDao {
    /**
     * Opened fresh in each public method and closed again by releas at its end.
     */
    private WatchHistoryDbHelper helper;
    Context context;
    
    public WatchVideosDao(Context context) {
        helper = new WatchHistoryDbHelper(context);
        this.context = context;
    }
    
    /**
     * Upserts each video by its play URL: the progress fields are updated first, and a row is
     * inserted only if no row was changed.
     */
    public void update(List<VideoInfo> videos, int cid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (VideoInfo videoInfo : videos) {
            ContentValues values = new ContentValues();
            values.put("current_pos", videoInfo.getCurrentPos());
            values.put("watch_state", videoInfo.getWatchState());
            values.put("video_lenth", videoInfo.getVideoDuration());
            // Matches on file_url alone, so the same URL stored under another cid is updated
            // rather than inserted again.
            int updateNum = db.update("watchVideos", values, "file_url" + "=?",
                    new String[] {videoInfo.getPlayUrl()});
            // Zero rows changed means the URL is new, so the same ContentValues is extended with
            // the identifying columns and inserted.
            if(updateNum<=0){
                // The cid of a new row comes from the argument and not from the VideoInfo.
                values.put("cid", cid);
                values.put("file_url",videoInfo.getPlayUrl());
                values.put("file_title", videoInfo.getTitle());
                values.put("current_pos", videoInfo.getCurrentPos());
                values.put("video_lenth", videoInfo.getVideoDuration());
                values.put("watch_state", videoInfo.getWatchState());
                db.insert("watchVideos", null, values);
            }
        }
        // Closes the database after the whole batch; the loop runs in no explicit transaction, so
        // each write is committed on its own.
        releas(db, null);
    }
    
    /**
     * Returns an empty list when no row has this cid; the cid is bound as a string.
     */
    public List<VideoInfo> findVideosByCid(String cid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        
        Cursor cursor = db.query("watchVideos", null, "cid" + "=?",
                new String[] {cid}, null, null, null);
        List<VideoInfo> videos = new ArrayList<VideoInfo>();

        // Each column is looked up by name on every row, so the column order in the table does not
        // matter.
        while (cursor.moveToNext()) {
            VideoInfo video = new VideoInfo();
            video.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            video.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
            video.setPlayUrl(cursor.getString(cursor.getColumnIndex("file_url")));
            video.setTitle(cursor.getString(cursor.getColumnIndex("file_title")));
            video.setVideoDuration(cursor
                    .getLong(cursor.getColumnIndex("video_lenth")));
            video.setCurrentPos(cursor.getLong(cursor.getColumnIndex("current_pos")));
            video.setWatchState(cursor
                    .getInt(cursor.getColumnIndex("watch_state")));
            videos.add(video);
        }
        // The cursor is closed only after all rows are copied into beans, because the beans do not
        // depend on it.
        releas(db, cursor);
        
        return videos;
    }
    
    /**
     * Inserts every video unconditionally, so calling it twice with the same list stores duplicate
     * rows.
     */
    public void add(List<VideoInfo> videos, int cid) {
        SQLiteDatabase db = helper.getWritableDatabase();

        for (VideoInfo videoObj : videos) {
            ContentValues values = new ContentValues();
            values.put("cid", cid);
            values.put("file_url", videoObj.getPlayUrl());
            values.put("file_title", videoObj.getTitle());
            values.put("current_pos", videoObj.getCurrentPos());
            values.put("video_lenth", videoObj.getVideoDuration());
            values.put("watch_state", videoObj.getWatchState());
            // An insert that fails returns -1 from SQLite and is not reported to the caller.
            db.insert("watchVideos", null, values);
        }
        releas(db, null);
    }
    
    public boolean delete(String cid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int i = db.delete("watchVideos", "cid" + "=?", new String[] {cid});
        releas(db, null);
        // True when at least one row of this cid was deleted; an unknown cid returns false.
        return i >= 1;
    }
    
    private void releas(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        
        if (db != null) {
            db.close();
        }
    }

}
