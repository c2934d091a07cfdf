/*
 * Keeps downloaded course (专辑) rows for a user in two stores: the shared ORM session's
 * DownloadCourseInfoDao and a raw courseInfo table in the per-uid SQLite database from
 * OffVideoDbHelperV5. add, the list add, updateIsNew and delete(DownloadCourseInfo) go through the
 * ORM. addOld, update, delete(long), findSidByCourseId and findAll use raw SQL; each opens the
 * database and closes it through releas before returning.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.OffVideoDbHelperV5;
import com.zenronex.ikk.db.gen.DownloadCourseInfoDao;
import com.zenronex.ikk.db.model.DownloadCourseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表
 * 
 */
public class DownloadCourseDao {
	private OffVideoDbHelperV5 helper;
	private DownloadCourseInfoDao dao;
	Context context;
	private String uid;

	protected DownloadCourseDao(Context context, String uid) {
		super();
		helper = new OffVideoDbHelperV5(context, uid);
		this.context = context;
		this.uid = uid;

        dao = DatabaseManager.getSession().getDownloadCourseInfoDao();
	}

	/**
	 * 添加课程
	 * 
	 * @param courseInfo
	 */
    protected void add(DownloadCourseInfo courseInfo) {

        // An unseen course is inserted with isNew set; a known one is overwritten from the given
        // object, keeping whatever isNew the caller set.
        DownloadCourseInfo info = dao.queryBuilder()
                .where(DownloadCourseInfoDao.Properties.CourseId.eq(courseInfo.getCourseId()))
                .unique();

        if(info == null){
            courseInfo.setIsNew(true);
            dao.insert(courseInfo);
        }else{
            dao.update(courseInfo);
        }

    }

    protected void add(List<DownloadCourseInfo> courseInfoList) {
        // Writes all courses in one transaction, replacing rows with the same key.
        dao.insertOrReplaceInTx(courseInfoList);
    }

	protected void addOld(DownloadCourseInfo courseInfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("courseInfo", null, "course_id=?",
				new String[] { courseInfo.getCourseId() + "" }, null, null,
				null);

		boolean isExist = false;
		// A row is taken to exist when the query returns anything for this course_id.
		if (cursor.moveToNext()) {
			releas(null, cursor);
			isExist = true;
		}

		ContentValues values = new ContentValues();
		values.put("course_id", courseInfo.getCourseId());
		values.put("s_id", courseInfo.getSid());
		values.put("expiryTime", courseInfo.getPayEndTime());
		// isOld marks rows written by this method; findAll reads it back into displayOrder.
		values.put("isOld", 1);
		values.put("photo_url", courseInfo.getPhotoUrl());
		values.put("course_name", courseInfo.getCourseName());
		if (isExist) {
			db.update("courseInfo", values, "course_id=?",
					new String[] { courseInfo.getCourseId() + "" });
		} else {
			// isNew is set only on insert, so an existing row keeps its flag.
			values.put("isNew", 1);
			db.insert("courseInfo", null, values);
		}

		releas(db, cursor);

	}

	/**
	 * 
	 * @param courseInfo
	 */
	protected void update(DownloadCourseInfo courseInfo) {

		final SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("course_id", courseInfo.getCourseId());
		values.put("s_id", courseInfo.getSid());
		values.put("expiryTime", courseInfo.getPayEndTime());
		values.put("photo_url", courseInfo.getPhotoUrl());
		values.put("course_name", courseInfo.getCourseName());
		// Changes only rows matching course_id; isNew and isOld are left alone, and nothing is
		// inserted when no row exists.
		db.update("courseInfo", values, "course_id=?",
				new String[] { courseInfo.getCourseId() + "" });

		releas(db, null);
	}

	/**
	 * 更新专辑的 isNew 标记
	 * 
	 * @param courseId
	 * @param isNew
	 */
	protected void updateIsNew(long courseId, boolean isNew) {
        DownloadCourseInfo info = dao.queryBuilder().where(DownloadCourseInfoDao.Properties.CourseId
                .eq(courseId)).unique();

        // Unknown course ids are ignored.
        if(info == null) return;
        info.setIsNew(isNew);
        dao.update(info);
	}

	/**
	 * Delete 根据专辑ID删除专辑
	 * 
	 * @param courseId
	 * @return
	 */
	protected boolean delete(long courseId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = db.delete("courseInfo", "course_id=?",
				new String[] { courseId + "" });
		releas(db, null);
		// True only when exactly one row was removed; zero or several rows give false.
		return count == 1 ? true : false;
	}

    public void delete(DownloadCourseInfo courseInfo) {
        dao.delete(courseInfo);
    }

	/**
	 * 通过专辑ID查询专辑服务ID
	 * 
	 * @param courseId
	 */
	protected long findSidByCourseId(long courseId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("courseInfo", null, "course_id=?",
				new String[] { courseId + "" }, null, null, null);
		// Stays 0 when no row matches.
		long sid = 0;
		while (cursor.moveToNext()) {
			sid = cursor.getLong(cursor.getColumnIndex("s_id"));
			// Only the first matching row is read.
			break;
		}
		releas(db, cursor);
		return sid;
	}

	protected List<DownloadCourseInfo> findAll() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<DownloadCourseInfo> list = new ArrayList<DownloadCourseInfo>();
		Cursor cursor = db.query("courseInfo", null, "", null, null, null, null);
		while (cursor.moveToNext()) {
			DownloadCourseInfo courseInfo = new DownloadCourseInfo();
			courseInfo.setCourseName(cursor.getString(cursor
					.getColumnIndex("course_name")));
			courseInfo.setPhotoUrl(cursor.getString(cursor
					.getColumnIndex("photo_url")));
			courseInfo.setCourseId(cursor.getLong(cursor
					.getColumnIndex("course_id")));
			courseInfo.setDisplayOrder(cursor.getInt(cursor
					.getColumnIndex("isOld")));
			courseInfo.setSid(cursor.getLong(cursor.getColumnIndex("s_id")));

			// isNew stored as 1 becomes true; any other value becomes false.
			courseInfo.setIsNew(cursor.getInt(cursor.getColumnIndex("isNew")) == 1 ? true
					: false);

			long payTime = cursor.getLong(cursor.getColumnIndex("expiryTime"));

			// A non-positive expiryTime becomes Long.MAX_VALUE, so a course without an end time
			// compares later than any real time.
			courseInfo.setPayEndTime(payTime <= 0 ? Long.MAX_VALUE : payTime);
			// Inserting at index 0 reverses the cursor order: rows read as A, B, C come out as C,
			// B, A.
			list.add(0, courseInfo);
		}

		releas(db, cursor);
		return list;
	}

	/**
	 * 释放资源
	 * 
	 * @param db
	 * @param cursor
	 */
	private void releas(SQLiteDatabase db, Cursor cursor) {

		// Null arguments are skipped.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
