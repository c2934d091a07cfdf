/*
 * Keeps downloaded-video records in a local SQLite table whose text key is "vid:cid", built from a
 * resource's owner id and resource id. Reads go through rawQuery or query and are turned into
 * DownloadVideoInfo objects by extractData. Writes go through insertOrUpdate, which looks the key
 * up with findPlayModel and then calls insert or update, each in its own transaction and built by
 * packData. One add overload writes through the generated session DAO instead. Failures are
 * printed and swallowed, so lookups return null or an empty list and writes silently do nothing.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.gen.DownloadVideoDao;
import com.zenronex.ikk.db.model.MediaResource;

import java.util.ArrayList;
import java.util.List;

public class DownloadVideosDao1 extends SQLiteOpenHelper {
	
	/**
	 * File name and table name for the helper, which opens the database at schema version 1.
	 */
	private static final String DB_NAME = "video.db";
	private static final String TABLE_NAME = "videoTable";
	
	/**
	 * Taken from the DatabaseManager session when the object is built, so that session must be
	 * ready before construction.
	 */
	private DownloadVideoDao dao = DatabaseManager.getSession().getDownloadVideoDao();
	
	
	public DownloadVideosDao1() {
		super(IkkApp.initCache().getApplicationContext(), DB_NAME, null, 1);
	}
	

	/**
	 * The video key is kept in the resource's name field, which packData writes to the videoKey
	 * column. For example, vid 12 and cid 5 look up "12:5", and nothing is written when no row
	 * exists.
	 */
	public void updateVideoKey(long vid, long cid, String videokey) {
		MediaResource model = findPlayModel(vid+":"+cid);
		if (model != null) {
			model.setName(videokey);
			insertOrUpdate(model);
		}
	}
	
	/**
	 * Returns null both when no row matches and when the lookup failed.
	 */
	public String getVideoKey(long vid, long cid) {
		MediaResource model = findPlayModel(vid+":"+cid);
		return model != null ? model.getName() : null;
	}
	
	/**
	 * The cid is bound as its decimal text. The result is empty when nothing matches or the query
	 * threw.
	 */
	public ArrayList<DownloadVideoInfo> findVideoByCid(Long cid) {

		ArrayList<DownloadVideoInfo> downloadList = new ArrayList<DownloadVideoInfo>();
		Cursor cursor = null;
		try {
			// The cursor is null when rawQuery caught an exception.
			cursor = this.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE cid=?" , new String[] { cid + "" });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DownloadVideoInfo down = extractData(cursor);
					downloadList.add(down);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return downloadList;
	}
	
	/**
	 * Stamps every item with videoId as its resource id and then writes the whole list in one
	 * transaction through the generated dao, replacing entities that share a key, rather than
	 * going through insertOrUpdate.
	 */
	protected void add(List<DownloadVideoInfo> downloadlist, long videoId) {
		List<MediaResource> list = new ArrayList<MediaResource>();
		for (MediaResource model:downloadlist) {
			model.setResourceId(videoId);
			list.add(model);
		}
		dao.insertOrReplaceInTx(list);
	}

	/**
	 * A null list is ignored. Each item is looked up and written separately, with one transaction
	 * per item.
	 */
	protected void add(List<MediaResource> downloadlist) {
		if (downloadlist != null) {
			for (MediaResource model:downloadlist) {
				insertOrUpdate(model);
			}
		}
	}
	
	/**
	 * The lock keeps the lookup and the chosen write together against other synchronized calls on
	 * this instance. insert itself is not synchronized and relies on this caller for that.
	 */
	public synchronized void insertOrUpdate(MediaResource model) {
		MediaResource temp = findPlayModel(model.getOwnerId()+":"+model.getResourceId());
		if (temp == null) insert(model);
		else update(model);
	}

	/**
	 * 查找所有视频
	 */
	public ArrayList<MediaResource> findAll() {

		ArrayList<MediaResource> downloadList = new ArrayList<MediaResource>();
		Cursor cursor = null;
		try {
			cursor = this.getReadableDatabase().query(
					TABLE_NAME, null, null, null, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MediaResource down = extractData(cursor);
					downloadList.add(down);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return downloadList;
	}
	
	/**
	 * vidAndCid is the primary key, so at most the first row is read. An empty result leaves
	 * moveToFirst false, and the method returns null.
	 */
	public synchronized MediaResource findPlayModel(String vidAndCid) {
		
		MediaResource data = null;
		
		Cursor cursor = null;
		try {
			cursor = this.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE vidAndCid=?" , new String[] { vidAndCid });
			if (cursor != null && cursor.moveToFirst()) {
				data = extractData(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return data;
	}
	
	/**
	 * Returns null instead of throwing, and every caller here checks for null before reading.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs){
		// 执行查询方法
		try {
			return this.getReadableDatabase().rawQuery(sql, selectionArgs);
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Rows are matched on the same "owner:resource" key that packData writes. If no row matches,
	 * nothing changes.
	 */
	private synchronized void update(MediaResource data) {

		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();

			// endTransaction in the finally block commits only if setTransactionSuccessful was
			// reached, so an exception rolls the write back.
			db.beginTransaction();

			ContentValues values = packData(data);

			db.update(TABLE_NAME, values, "vidAndCid=?", new String[] { data.getOwnerId()+":"+data.getResourceId() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void insert(MediaResource data) {

		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();

			db.beginTransaction();

			ContentValues values = packData(data);

			// On a duplicate key, SQLiteDatabase.insert returns -1 instead of throwing, and that
			// result is ignored.
			db.insert(TABLE_NAME, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从数据库删除数据
	 * @param cid
	 */
	protected synchronized void delete(String cid) {
		
		SQLiteDatabase db = null;
		
		try {
			db = this.getWritableDatabase();
			
			db.beginTransaction();
			// Removes every row with this cid, whatever its vid.
			db.delete(TABLE_NAME, "cid=?", new String[] { cid });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("create table "+TABLE_NAME+"(vidAndCid STRING PRIMARY KEY,vid LONG,"
				+"cid LONG,palyUrl STRING,title STRING,videoKey STRING,contentLength INTEGER)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	// ////////////////////////////////////////////////////////
	// 填充数据
	public ContentValues packData(MediaResource data) {

		ContentValues values = new ContentValues();

		// The key is built the same way as in the lookups. Owner 12 and resource 5 give "12:5".
		values.put("vidAndCid", data.getOwnerId()+":"+data.getResourceId());
		values.put("vid", data.getOwnerId());
		values.put("cid", data.getResourceId());
		values.put("palyUrl", data.getUrl());
		// The title column holds the thumbnail URL, and extractData reads it back into the same
		// field.
		values.put("title", data.getThumbnailUrl());
		values.put("videoKey", data.getName());
		values.put("contentLength", data.getFileSize());

		return values;
	}

	// 从cursor数据转换到bean数据
	public DownloadVideoInfo extractData(Cursor cursor) {

		// A null cursor yields null rather than an empty object.
		if (cursor == null)
			return null;

		DownloadVideoInfo data = new DownloadVideoInfo();

		data.setOwnerId(cursor.getLong(cursor.getColumnIndex("vid")));
		data.setResourceId(cursor.getLong(cursor.getColumnIndex("cid")));
		data.setUrl(cursor.getString(cursor.getColumnIndex("palyUrl")));
		data.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("title")));
		data.setName(cursor.getString(cursor.getColumnIndex("videoKey")));
		data.setFileSize(cursor.getInt(cursor.getColumnIndex("contentLength")));

		return data;
	}

}
