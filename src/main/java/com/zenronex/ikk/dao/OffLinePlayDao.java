/*
 * Records offline playback statistics as TaskRecord entities through the generated
 * OfflinePlayViewStat DAO from the DatabaseManager session. savaOfflinePlayStat fills in a record,
 * stamps it with the current time in seconds and inserts it. findAll and deleteAll read or clear
 * every stored record.
 */
package com.zenronex.ikk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.OfflinePlayHelper;
import com.zenronex.ikk.db.gen.OfflinePlayViewStatDao;
import com.zenronex.ikk.db.model.TaskRecord;

import java.util.ArrayList;
import java.util.List;

public class OffLinePlayDao {
	private OfflinePlayViewStatDao dao;
	private OfflinePlayHelper helper;
	Context context;

	public OffLinePlayDao(Context context) {
		// The session must already be set up when this constructor runs.
		dao = DatabaseManager.getSession().getOfflinePlayViewStatDao();
		helper = new OfflinePlayHelper(context);
		this.context = context;
	}

	public void add(TaskRecord task) {
		// This is a plain insert with no replace step.
		dao.insert(task);
	}

	/**
	 * Always returns true, because failures surface as exceptions from the DAO.
	 */
	public boolean deleteAll() {
		dao.deleteAll();
		return true;
	}

	public ArrayList<TaskRecord> findAll() {
		
		
		// The DAO result is copied into a new ArrayList to match the return type.
		List<TaskRecord> list = dao.queryBuilder().list();
		return new ArrayList<TaskRecord>(list);
	}

	private void releas(SQLiteDatabase db, Cursor cursor) {
		if (null != cursor) {
			cursor.close();
		}
		if (null != db) {
			db.close();
		}
	}
	
	/**
	 * 插入一条数据进数据库
	 * 
	 * @param classId
	 * @param courseId
	 * @param userId
	 * @param startTime
	 * @param sid
	 * @param state
	 */
	public void savaOfflinePlayStat(long classId, long courseId, long userId,
			long startTime, long sid, int state) {
		TaskRecord task = new TaskRecord();
		task.setUserId(userId);
		task.setCourseId(courseId);
		task.setClassId(classId);
		task.setSid(sid);
		task.setStartTime(startTime);
		task.setState(state);
		// The update time is stored in whole seconds, so 12345678 ms becomes 12345.
		task.setUpdateTime(System.currentTimeMillis() / 1000);
		// 添加数据
		add(task);
	}

}
