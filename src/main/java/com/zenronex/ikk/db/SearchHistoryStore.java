package com.zenronex.ikk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/** 旧版搜索页的搜索记录（SearchHistoryHelper的sreachHistory表），最近的在前，同一关键字只记一次 */
public class SearchHistoryStore {
	private final SearchHistoryHelper helper;

	public SearchHistoryStore(Context context) {
		helper = new SearchHistoryHelper(context);
	}

	public ArrayList getHistory() {
		ArrayList list = new ArrayList();
		Cursor c = helper.getReadableDatabase().query("sreachHistory", new String[] {"sreach_key"}, null, null, null,
				null, "_id desc");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void addHistory(String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("sreachHistory", "sreach_key = ?", new String[] {key});
		ContentValues cv = new ContentValues();
		cv.put("sreach_key", key);
		cv.put("sreach_catetory", 0);
		db.insert("sreachHistory", null, cv);
	}

	public void clearHistory() {
		helper.getWritableDatabase().delete("sreachHistory", null, null);
	}
}
