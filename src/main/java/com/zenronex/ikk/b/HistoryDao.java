package com.zenronex.ikk.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.util.ArrayList;
import java.util.List;

/** 观看记录：每个课时一条，最近看过的在前（存于ViewDbHelper的history表） */
public class HistoryDao {
	private final com.zenronex.ikk.d.ViewDbHelper db;

	public HistoryDao(Context context) {
		db = new com.zenronex.ikk.d.ViewDbHelper(context);
	}

	/** 所有记录，最近的在前 */
	public List getAll() {
		List list = new ArrayList();
		Cursor c = db.getReadableDatabase().query("history", new String[] {"data"}, null, null, null, null, "time desc");
		try {
			while (c.moveToNext()) {
				list.add(com.zenronex.ikk.d.ViewDbHelper.fromJson(c.getString(0), com.zenronex.ikk.a.DownloadState.NO_DONE));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 课时cid的记录，没有时为null */
	public com.zenronex.ikk.a.ClassItem find(String cid) {
		Cursor c = db.getReadableDatabase().query("history", new String[] {"data"}, "cid = ?", new String[] {cid},
				null, null, null);
		try {
			return c.moveToFirst() ? com.zenronex.ikk.d.ViewDbHelper.fromJson(c.getString(0), com.zenronex.ikk.a.DownloadState.NO_DONE) : null;
		} finally {
			c.close();
		}
	}

	/** 保存或更新一条记录（连同各段视频的进度），记为最近看过 */
	public void save(com.zenronex.ikk.a.ClassItem item) {
		ContentValues cv = new ContentValues();
		cv.put("cid", item.getCid());
		cv.put("time", System.currentTimeMillis());
		cv.put("data", com.zenronex.ikk.d.ViewDbHelper.toJson(item));
		db.getWritableDatabase().insertWithOnConflict("history", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 按课时号删除记录 */
	public void delete(List cids) {
		SQLiteDatabase w = db.getWritableDatabase();
		for (Object cid : cids) {
			w.delete("history", "cid = ?", new String[] {String.valueOf(cid)});
		}
	}
}
