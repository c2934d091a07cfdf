/*
 * Opens "sreachHistory.db" at version 2 with one table of search keys, each tagged with a category
 * number. Fresh installs get the category column directly from onCreate. Version 1 databases get
 * it added by onUpgrade, so both paths end with the same columns.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryHelper extends SQLiteOpenHelper {

	public SearchHistoryHelper(Context context) {
		super(context, "sreachHistory.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Names are kept exactly as written, because stored databases use them.
		String sql = "create table " + "sreachHistory" + " (_id integer primary key autoincrement ," +
				" sreach_catetory int(8), " +
				"sreach_key varchar(100)" + ")" ;
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a version 1 database lacks the category column; other old versions run nothing.
		if (oldVersion == 1) {
			String addCatetoryCol = "ALTER TABLE sreachHistory ADD COLUMN sreach_catetory int(8)";
			db.execSQL(addCatetoryCol);
		}

	}
	

}
