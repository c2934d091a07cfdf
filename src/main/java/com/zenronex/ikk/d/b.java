package com.zenronex.ikk.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.a.e;
import com.zenronex.ikk.a.h;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版界面的本地库：下载的课时（表download）和观看记录（表history），每行存一个课时条目（a.b）的JSON。
 */
public class b extends SQLiteOpenHelper {

	public b(Context context) {
		super(context, "ikk_old.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download (cid integer primary key, course_id integer, state text, data text)");
		db.execSQL("create table history (cid integer primary key, time integer, data text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 课时条目转为JSON */
	public static String toJson(com.zenronex.ikk.a.b item) {
		JSONObject o = new JSONObject();
		o.put("step", item.a());
		o.put("type", item.b());
		o.put("name", item.c());
		o.put("time", item.d());
		o.put("courseId", item.f());
		o.put("course", item.g());
		o.put("sid", item.i());
		o.put("image", item.j());
		o.put("cid", item.l());
		o.put("duration", item.u());
		JSONArray videos = new JSONArray();
		for (Object v : item.t()) {
			h video = (h) v;
			videos.add(new JSONObject().fluentPut("name", video.b()).fluentPut("pos", video.e())
					.fluentPut("end", video.i()).fluentPut("state", video.h()).fluentPut("url", video.a()));
		}
		o.put("videos", videos);
		return o.toJSONString();
	}

	/** 由JSON还原课时条目，状态为state */
	public static com.zenronex.ikk.a.b fromJson(String json, e state) {
		JSONObject o = JSONObject.parseObject(json);
		com.zenronex.ikk.a.b item = new com.zenronex.ikk.a.b();
		item.a(o.getString("step"));
		item.a(o.getIntValue("type"));
		item.b(o.getString("name"));
		item.c(o.getString("time"));
		item.b(o.getIntValue("courseId"));
		item.d(o.getString("course"));
		item.c(o.getIntValue("sid"));
		item.f(o.getString("image"));
		item.d(o.getIntValue("cid"));
		item.b(o.getLongValue("duration"));
		item.a(state);
		List<h> videos = new ArrayList<h>();
		JSONArray a = o.getJSONArray("videos");
		for (int i = 0; a != null && i < a.size(); i++) {
			JSONObject v = a.getJSONObject(i);
			h video = new h();
			video.b(v.getString("name"));
			video.c(v.getLongValue("pos"));
			video.e(v.getLongValue("end"));
			video.d(v.getIntValue("state"));
			video.a(v.getString("url"));
			videos.add(video);
		}
		item.a(videos);
		return item;
	}

	/** 加入下载：存为等待 */
	public void a(List list) {
		SQLiteDatabase db = getWritableDatabase();
		for (Object o : list) {
			com.zenronex.ikk.a.b item = (com.zenronex.ikk.a.b) o;
			ContentValues cv = new ContentValues();
			cv.put("cid", item.l());
			cv.put("course_id", item.f());
			cv.put("state", item.k().name());
			cv.put("data", toJson(item));
			db.insertWithOnConflict("download", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** 该课时已下载完成 */
	public boolean b(int cid) {
		Cursor c = getReadableDatabase().query("download", new String[] {"state"}, "cid = ?",
				new String[] {String.valueOf(cid)}, null, null, null);
		try {
			return c.moveToFirst() && e.DONE.name().equals(c.getString(0));
		} finally {
			c.close();
		}
	}

	/** 该课时可本地播放（已下载完成） */
	public boolean a(int cid) {
		return b(cid);
	}

	/** 更新一个下载条目的状态 */
	public void a(com.zenronex.ikk.a.b item) {
		ContentValues cv = new ContentValues();
		cv.put("state", item.k().name());
		getWritableDatabase().update("download", cv, "cid = ?", new String[] {String.valueOf(item.l())});
	}

	/**
	 * 状态为state的下载：[0]为各课程（每门课一个条目，带课程号、名称和图片），[1]为课程号到其课时的映射
	 */
	public List a(e state) {
		List groups = new ArrayList();
		Map<Integer, List> byCourse = new LinkedHashMap<Integer, List>();
		Cursor c = getReadableDatabase().query("download", new String[] {"course_id", "data"}, "state = ?",
				new String[] {state.name()}, null, null, "course_id, cid");
		try {
			while (c.moveToNext()) {
				com.zenronex.ikk.a.b item = fromJson(c.getString(1), state);
				List children = byCourse.get(item.f());
				if (children == null) {
					children = new ArrayList();
					byCourse.put(item.f(), children);
					com.zenronex.ikk.a.b group = new com.zenronex.ikk.a.b();
					group.b(item.f());
					group.c(item.i());
					group.d(item.g());
					group.f(item.j());
					groups.add(group);
				}
				children.add(item);
			}
		} finally {
			c.close();
		}
		List result = new ArrayList();
		result.add(groups);
		result.add(new HashMap(byCourse));
		return result;
	}

	/** 删除一门课中状态为state的下载 */
	public void a(int courseId, e state) {
		getWritableDatabase().delete("download", "course_id = ? and state = ?",
				new String[] {String.valueOf(courseId), state.name()});
	}

	/** 按课时号删除下载 */
	public void b(List<Integer> cids) {
		SQLiteDatabase db = getWritableDatabase();
		for (Integer cid : cids) {
			db.delete("download", "cid = ?", new String[] {String.valueOf(cid)});
		}
	}
}
