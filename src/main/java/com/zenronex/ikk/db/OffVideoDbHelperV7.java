/*
 * Opens the same per-suffix offline video database file name as the V5 helper, "offVideo" + suffix
 * + ".db", but declares schema version 7. A fresh install creates the same three tables: offVideo,
 * courseInfo and downloadVideos, with isOld already in courseInfo. Upgrading to version 7 runs no
 * statements, so an existing file keeps its current tables and only its stored version number
 * changes.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * V7版的SQL数据库，offVideo + suffix + .db
 */
public class OffVideoDbHelperV7 extends SQLiteOpenHelper {

	public OffVideoDbHelperV7(Context context, String suffix) {
		super(context, "offVideo" + suffix + ".db", null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Same columns as the V5 helper; positions and lengths declared "long" get NUMERIC
		// affinity.
		String sql = "create table offVideo (_id integer primary key autoincrement , "
		+ "course_id varchar(15), " 
		+ "sid int(10), " 
		+ "stepIndex int(10), " 
		+ "classIndex int(10), " 
		+ "VideoTimeLength long(100), " 
		+ "uid varchar(20), " 
		+ "class_name varchar(100), " 
		+ "cid varchar(15), " 
		+ "isNew int(15), " 
		+ "errMsg varchar(10), " 
		+ "download_state varchar(10), " 
		+ "realityEndPos long(20), " 
		+ "savedStartPos long(100), " 
		+ "endPos long(100)"
		+ ")";
		
		String courseSql = "create table courseInfo (_id integer primary key autoincrement , "
		+ "s_id varchar(15), " 
		+ "expiryTime varchar(20), " 
		+ "isNew int(15), "
		+ "isOld int(15), "
		+ "course_id varchar(15), " 
		+ "photo_url varchar(150), " 
		+ "course_name varchar(150)" 
		+ ")";
		
		String videosSql = "create table downloadVideos (_id integer primary key autoincrement , "
		+ "cid int(15), " 
		+ "vid long(15), " 
		+ "videoKey varchar(200), " 
		+ "file_url varchar(100), " 
		+ "file_title varchar(100), " 
		+ "saved_start_pos long(100), " 
		+ "end_pos long(20), "
		+ "download_state int(15)" 
		+ ")";
		
		// Creates the class, course and video tables in one pass on first open.
		db.execSQL(sql);
		db.execSQL(courseSql);
		db.execSQL(videosSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
