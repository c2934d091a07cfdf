package com.zenronex.ikk.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.a.DownloadState;
import com.zenronex.ikk.a.ClassVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版界面的本地库：下载的课时（表download）和观看记录（表history），每行存一个课时条目（ClassItem）的JSON。
 */
public class ViewDbHelper extends SQLiteOpenHelper {

	public ViewDbHelper(Context context) {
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
	public static String toJson(com.zenronex.ikk.a.ClassItem item) {
		JSONObject o = new JSONObject();
		o.put("step", item.getStepName());
		o.put("type", item.getVideoType());
		o.put("name", item.getClassName());
		o.put("time", item.getTimeText());
		o.put("courseId", item.getCourseId());
		o.put("course", item.getCourseName());
		o.put("sid", item.getSid());
		o.put("image", item.getImageUrl());
		o.put("cid", item.getCid());
		o.put("duration", item.getDuration());
		JSONArray videos = new JSONArray();
		for (Object v : item.getVideos()) {
			ClassVideo video = (ClassVideo) v;
			videos.add(new JSONObject().fluentPut("name", video.getName()).fluentPut("pos", video.getPosition())
					.fluentPut("end", video.getEndPosition()).fluentPut("state", video.getWatchState()).fluentPut("url", video.getUrl()));
		}
		o.put("videos", videos);
		return o.toJSONString();
	}

	/** 由JSON还原课时条目，状态为state */
	public static com.zenronex.ikk.a.ClassItem fromJson(String json, DownloadState state) {
		JSONObject o = JSONObject.parseObject(json);
		com.zenronex.ikk.a.ClassItem item = new com.zenronex.ikk.a.ClassItem();
		item.setStepName(o.getString("step"));
		item.setVideoType(o.getIntValue("type"));
		item.setClassName(o.getString("name"));
		item.setTimeText(o.getString("time"));
		item.setCourseId(o.getIntValue("courseId"));
		item.setCourseName(o.getString("course"));
		item.setSid(o.getIntValue("sid"));
		item.setImageUrl(o.getString("image"));
		item.setCid(o.getIntValue("cid"));
		item.setDuration(o.getLongValue("duration"));
		item.setState(state);
		List<ClassVideo> videos = new ArrayList<ClassVideo>();
		JSONArray a = o.getJSONArray("videos");
		for (int i = 0; a != null && i < a.size(); i++) {
			JSONObject v = a.getJSONObject(i);
			ClassVideo video = new ClassVideo();
			video.setName(v.getString("name"));
			video.setPosition(v.getLongValue("pos"));
			video.setEndPosition(v.getLongValue("end"));
			video.setWatchState(v.getIntValue("state"));
			video.setUrl(v.getString("url"));
			videos.add(video);
		}
		item.setVideos(videos);
		return item;
	}

	/** 加入下载：存为等待 */
	public void addDownloads(List list) {
		SQLiteDatabase db = getWritableDatabase();
		for (Object o : list) {
			com.zenronex.ikk.a.ClassItem item = (com.zenronex.ikk.a.ClassItem) o;
			ContentValues cv = new ContentValues();
			cv.put("cid", item.getCid());
			cv.put("course_id", item.getCourseId());
			cv.put("state", item.getState().name());
			cv.put("data", toJson(item));
			db.insertWithOnConflict("download", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** 该课时已下载完成 */
	public boolean isDownloaded(int cid) {
		Cursor c = getReadableDatabase().query("download", new String[] {"state"}, "cid = ?",
				new String[] {String.valueOf(cid)}, null, null, null);
		try {
			return c.moveToFirst() && DownloadState.DONE.name().equals(c.getString(0));
		} finally {
			c.close();
		}
	}

	/** 该课时可本地播放（已下载完成） */
	public boolean canPlayLocal(int cid) {
		return isDownloaded(cid);
	}

	/** 更新一个下载条目的状态 */
	public void updateState(com.zenronex.ikk.a.ClassItem item) {
		ContentValues cv = new ContentValues();
		cv.put("state", item.getState().name());
		getWritableDatabase().update("download", cv, "cid = ?", new String[] {String.valueOf(item.getCid())});
	}

	/**
	 * 状态为state的下载：[0]为各课程（每门课一个条目，带课程号、名称和图片），[1]为课程号到其课时的映射
	 */
	public List getDownloads(DownloadState state) {
		List groups = new ArrayList();
		Map<Integer, List> byCourse = new LinkedHashMap<Integer, List>();
		Cursor c = getReadableDatabase().query("download", new String[] {"course_id", "data"}, "state = ?",
				new String[] {state.name()}, null, null, "course_id, cid");
		try {
			while (c.moveToNext()) {
				com.zenronex.ikk.a.ClassItem item = fromJson(c.getString(1), state);
				List children = byCourse.get(item.getCourseId());
				if (children == null) {
					children = new ArrayList();
					byCourse.put(item.getCourseId(), children);
					com.zenronex.ikk.a.ClassItem group = new com.zenronex.ikk.a.ClassItem();
					group.setCourseId(item.getCourseId());
					group.setSid(item.getSid());
					group.setCourseName(item.getCourseName());
					group.setImageUrl(item.getImageUrl());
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
	public void deleteCourse(int courseId, DownloadState state) {
		getWritableDatabase().delete("download", "course_id = ? and state = ?",
				new String[] {String.valueOf(courseId), state.name()});
	}

	/** 按课时号删除下载 */
	public void deleteClasses(List<Integer> cids) {
		SQLiteDatabase db = getWritableDatabase();
		for (Integer cid : cids) {
			db.delete("download", "cid = ?", new String[] {String.valueOf(cid)});
		}
	}
}
