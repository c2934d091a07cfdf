/*
 * Stores a name for each chat identity id in the chatIdentity table and reads it back. Both public
 * methods are synchronized and open the database through the helper. Each closes its cursor and
 * the database before returning, so nothing stays open between calls.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.ChatIdentityHelper;

public class ChatIdentityDao {

	private ChatIdentityHelper helper;
	private Context context;

	public ChatIdentityDao(Context context) {
		this.context = context;
		helper = new ChatIdentityHelper(context);
	}

	public synchronized void addIdentity(long id, String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("chatIdentity", null, "id=?", new String[] { id + "" }, null, null,
				null);
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		// A row already holding this id is updated in place; otherwise a new row is inserted, so
		// writes through this method keep one row per id.
		if (cursor.moveToNext()) {
			db.update("chatIdentity", cv, "id=?", new String[] { id + "" });
		} else {
			db.insert("chatIdentity", null, cv);
		}
		releas(db, cursor);
	}

	public synchronized String getNameById(long id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("chatIdentity", null, "id=?", new String[] { id + "" }, null, null,
				null);
		// Stays null when no row has this id.
		String name = null;
		if (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		releas(db, cursor);
		return name;
	}

	private void releas(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
	}

}
