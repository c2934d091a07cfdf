/*
 * Creates "offlineplay.db" at version 1 with one offlineStatistics table, whose rows record
 * course, class, user, length, preview flag and time values for offline playback; upgrades change
 * nothing.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflinePlayHelper extends SQLiteOpenHelper {

	public OfflinePlayHelper(Context context) {
		super(context, "offlineplay.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every id and time column is declared "long", which gives NUMERIC affinity, so integer
		// values are stored as integers.
		String sql = "create table offlineStatistics (_id integer primary key autoincrement , "
				+ "cid long(100), "
				+ "courseid long(100), "
				+ "sid long(100), " + "uid long(100), "
				+ "len long(100), " + "preview int(10), "
				+ "time long(100))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
