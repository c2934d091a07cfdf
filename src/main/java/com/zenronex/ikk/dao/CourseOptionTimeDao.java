/*
 * Keeps one last-operation time per course id, in whole seconds since the epoch, and returns all
 * of them as a map from course id to time. update first tries to rewrite the course's row and
 * inserts only when no row changed. Each public method closes its database before returning.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.CourseOptionTimeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 存储课程最后操作时间
 *
 */
public class CourseOptionTimeDao {

	private CourseOptionTimeHelper helper;
	Context context;

	public CourseOptionTimeDao(Context context) {
		helper = new CourseOptionTimeHelper(context);
		this.context = context;
	}

	public synchronized void update(long courseId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Milliseconds are truncated to seconds; for example, 5999 ms stores 5.
		values.put(helper.lastOptionTimeColumn, System.currentTimeMillis() / 1000);
		values.put(helper.courseIdColumn, courseId);
		int flag = db.update(helper.courseOptionTimeTable, values, helper.courseIdColumn + "= ?", new String[] {
			courseId + ""
		});
		// Zero rows updated means this course had no row yet.
		if (flag <= 0) {
			db.insert(helper.courseOptionTimeTable, null, values);
		}
		releas(db, null);

	}

	public synchronized Map<Long, Integer> findAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(helper.courseOptionTimeTable, null, null, null, null, null, null);
		Map<Long, Integer> map = new HashMap<Long, Integer>();
		while (cursor.moveToNext()) {
			long courId = DaoUtils.getLong(cursor, helper.courseIdColumn);
			int lastTime = DaoUtils.getInt(cursor, helper.lastOptionTimeColumn);
			// If two rows share a course id, the one read later wins.
			map.put(courId, lastTime);
		}
		releas(db, cursor);
		return map;
	}

	private void releas(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
	}

}
