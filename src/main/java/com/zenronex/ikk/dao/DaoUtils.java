package com.zenronex.ikk.dao;

import android.database.Cursor;

/**
 * 按列名读取游标当前行的值
 */
class DaoUtils {

	static long getLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndex(column));
	}

	static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}
}
