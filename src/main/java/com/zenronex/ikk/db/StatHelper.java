/*
 * Creates "stat.db" at version 1 with a videoStat table that stores each record as one text value
 * in its data column; upgrades change nothing.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatHelper extends SQLiteOpenHelper {

	public StatHelper(Context context) {
		super(context, "stat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The declared length is not enforced by SQLite; the column has TEXT affinity.
		String sql = "create table videoStat (_id integer primary key autoincrement , "
				+ "data"
				+ " varchar(10000000))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
