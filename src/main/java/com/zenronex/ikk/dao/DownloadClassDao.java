/*
 * Stores and reads downloaded class (课) records for one user, mostly through the shared ORM
 * session's DownloadClassRecordDao and, for deleting rows by course, through raw SQLite on the
 * offVideo table opened by OffVideoDbHelperV5. Writes link each class to the user through
 * UserCourseClassDao and pass its videos to DownloadVideosDao. Reads gather a course's class ids
 * from those links, fetch the matching records in batches and attach each class's videos.
 * parseToClassRecord and parseToClassInfo convert between DownloadClassInfo and the stored record
 * with one fixed field pairing, so a record written by one is restored by the other.
 */
package com.zenronex.ikk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.OffVideoDbHelperV5;
import com.zenronex.ikk.db.gen.DownloadClassRecordDao;
import com.zenronex.ikk.db.model.DownloadClassRecord;
import com.zenronex.ikk.db.model.UserCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 课
 * 
 */
public class DownloadClassDao {
	/**
	 * Opens the per-uid SQLite database; only delete and findCidsByCourseIDByState use it, and
	 * both close it before returning.
	 */
	private OffVideoDbHelperV5 helper;
	/**
	 * Obtained from the global session without the uid, so separating users relies on the
	 * UserCourseClassDao links.
	 */
	private DownloadClassRecordDao dao;
	/**
	 * Parsed with Long.parseLong whenever a UserCourseClassDao is built, so add and
	 * findClassByCourseId throw NumberFormatException for a non-numeric uid.
	 */
	String uid;
	Context context;

	public DownloadClassDao(Context context, String uid) {
		super();
		helper = new OffVideoDbHelperV5(context, uid);

		this.uid = uid;
		this.context = context;

		dao = DatabaseManager.getSession().getDownloadClassRecordDao();
	}



    /**
     * True when at least one record carries this course id; the matching rows are loaded and
     * counted.
     */
    protected boolean findByCourseID(String courseId) {
        return dao.queryBuilder()
                .where(DownloadClassRecordDao.Properties.CourseId.eq(courseId))
                .list()
                .size() > 0;
	}

	/**
	 * 根据课ID查询是否已经下载完成
	 * 
	 * @param cid
	 * @return
	 */
    protected boolean hasDownloadedClass(long cid) {
        DownloadClassRecord classRecord = dao.queryBuilder()
                .where(DownloadClassRecordDao.Properties.Cid.eq(cid))
                .unique();

        // A class with no stored record counts as not downloaded.
        if(classRecord == null) return false;

        // status holds the DownloadState name written by parseToClassRecord and update, so only
        // DownloadState.DONE matches.
        return classRecord.getStatus().equals("DONE");
    }

    protected void update(DownloadClassInfo classInfo) {
        // Looks the record up by cid; unique() expects at most one record for it.
        DownloadClassRecord classRecord = dao.queryBuilder()
                .where(DownloadClassRecordDao.Properties.Cid.eq(classInfo.getCid()))
                .unique();

        // A class that was never stored is ignored rather than inserted.
        if(classRecord == null) return;

        // Only these four columns change, with the same pairing as parseToClassRecord (cacheSize
        // into sid, videoSize into watchedSeconds, realityEndPos into lastUpdateTime); name,
        // indexes and ids keep their stored values.
        classRecord.setStatus(classInfo.getDownloadState()+"");
        classRecord.setSid(classInfo.getCacheSize());
        classRecord.setWatchedSeconds(classInfo.getVideoSize());
        classRecord.setLastUpdateTime(classInfo.getRealityEndPos());
        dao.update(classRecord);
    }

    protected void update(List<DownloadClassInfo> classInfos) {
        // Null or empty input returns before any query.
        if (classInfos == null || classInfos.size() <= 0) {
            return;
        }

        List<DownloadClassRecord> recordList = new ArrayList<DownloadClassRecord>();
        for(DownloadClassInfo classInfo : classInfos){
            DownloadClassRecord classRecord = dao.queryBuilder()
                    .where(DownloadClassRecordDao.Properties.Cid.eq(classInfo.getCid()))
                    .unique();

            // Unknown cids are skipped, so the batch covers only existing records.
            if(classRecord == null) continue;

            classRecord.setStatus(classInfo.getDownloadState()+"");
            classRecord.setSid(classInfo.getCacheSize());
            classRecord.setWatchedSeconds(classInfo.getVideoSize());
            classRecord.setLastUpdateTime(classInfo.getRealityEndPos());
            recordList.add(classRecord);
        }

        // All collected records are written in one transaction.
        dao.updateInTx(recordList);
    }

	/**
	 * 更新课的 isNew 标记
	 * 
	 * @param cid
	 * @param isNew
	 */
	protected void updateIsNew(long cid, boolean isNew) {
        DownloadClassRecord classRecord = dao.queryBuilder().where(DownloadClassRecordDao.Properties.Cid.eq(cid)).unique();
        if(classRecord != null){
            // The isNew flag lives in the record's finished column, matching parseToClassRecord
            // and parseToClassInfo.
            classRecord.setFinished(isNew);
            dao.update(classRecord);
        }
	}

	/**
	 * 添加课
	 * 
	 * @param classInfos
	 */
    protected void add(List<DownloadClassInfo> classInfos,long startTime, long courseId) {
        // Each class is inserted only if its cid is not stored yet, but its videos and the user
        // link are added on every pass, whether or not the class was new.
        UserCourseClassDao userCourseClassDao = new UserCourseClassDao(Long.parseLong(uid), context);
        for(DownloadClassInfo classInfo : classInfos){
            DownloadClassRecord record = parseToClassRecord(classInfo);
            DownloadClassRecord  classRecord = dao.queryBuilder()
                    .where(DownloadClassRecordDao.Properties.Cid.eq(classInfo.getCid()))
                    .unique();

            if(classRecord == null){
                // New records take startTime and courseId from the arguments, replacing what
                // parseToClassRecord copied from the info, and start with finished (the isNew
                // flag) set to true.
                record.setStartTime(startTime);
                record.setCourseId(courseId);
                record.setFinished(true);
                dao.insert(record);

                DownloadClassRecord newRecord = dao.queryBuilder()
                        .where(DownloadClassRecordDao.Properties.Cid.eq(record.getClassId()))
                        .unique();
            }

            // 添加视频到库中
            ArrayList<DownloadVideoInfo> videoInfos = classInfo.getVideos();
            new DownloadVideosDao(context, uid).add(videoInfos, classInfo.getCid());
            // The link uses the startTime argument even when the class record already existed with
            // another start time.
            userCourseClassDao.add(startTime, record.getClassId());

        }
    }


    protected void add(List<DownloadClassRecord> recordList) {
        // Inserts or overwrites each record by key in one transaction, then links every record to
        // the user with its own start time.
        dao.insertOrReplaceInTx(recordList);
        UserCourseClassDao userCourseClassDao = new UserCourseClassDao(Long.parseLong(uid), context);
        for(DownloadClassRecord record : recordList){
            userCourseClassDao.add(record.getStartTime(), record.getClassId());
        }
    }

    protected boolean delete(String courseId,DownloadState state) {

        // Videos are removed first because their cids come from the same offVideo rows that the
        // delete below removes.
        List<Integer> cids = findCidsByCourseIDByState(courseId,state);
        for (int cid : cids) {
            new DownloadVideosDao(context,uid)
                    .delete(cid + "");
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        int count = 0 ;

        // DONE removes only finished rows; any other state removes every row that is not DONE, so
        // DOWNLOADING and other states are handled alike.
        if (state == DownloadState.DONE) {
            count = db.delete("offVideo",
                    "course_id=?  and download_state=?", new String[] {
                            courseId , state + ""});
        }else {
            count = db.delete("offVideo",
                    "course_id=?  and download_state<>?", new String[] {
                            courseId ,  DownloadState.DONE + "" });
        }

        // Closes the writable database opened above.
        releas(db, null);

        // True when at least one row was removed.
        return count >= 1 ? true : false;
    }

    public void deleteDownloadClass(DownloadClassRecord classInfo){
        dao.delete(classInfo);
    }



	/**
	 * Find 在根据专辑ID查询集合中根据状态分别过滤课的ID
	 * 
	 * @param courseId
	 * @param state
	 * @return
	 */
	private List<Integer> findCidsByCourseIDByState(String courseId,DownloadState state) {
		// Uses the same state filter as delete, so both see the same set of rows.
		SQLiteDatabase db = helper.getReadableDatabase();
		List<Integer> list = new ArrayList<Integer>();

		Cursor cursor = null;

		if (state == DownloadState.DONE) {
            cursor = db.query("offVideo", new String[] { "cid" },
                    "course_id=? and download_state=?",
                    new String[] { courseId , state + "" }, null, null,
                    null);
		}else {
            cursor = db.query("offVideo", new String[] { "cid" },
                    "course_id=? and download_state<>?",
                    new String[] { courseId ,  DownloadState.DONE + "" }, null, null,
                    null);
		}

		while (cursor.moveToNext()) {
			list.add(cursor.getInt(cursor.getColumnIndex("cid")));
		}
		// Closes the cursor, then the database.
		releas(db, cursor);

		return list;
	}

    public ArrayList<DownloadClassInfo> findClassByCourseId(Long courseId, DownloadState state){
        ArrayList<DownloadClassInfo> list = new ArrayList<DownloadClassInfo>();
        List<DownloadClassRecord> classRecords = new ArrayList<DownloadClassRecord>();
        // The course's class ids come from this user's links, so classes only other users hold are
        // not returned.
        List<UserCourse> userCourses = new UserCourseClassDao(Long.parseLong(uid), context).findUserClassByCourseId(courseId);
        List<Long> classIdList = new ArrayList<Long>();
        for(UserCourse info : userCourses){
            classIdList.add(info.getClassId());
        }

        // 分批查询，每批最多 200 个课ID
        if (state == DownloadState.DONE) {
            // Ids are queried 200 at a time to keep each IN clause well under SQLite's limit on
            // bound parameters; 450 ids run as slices 0–200, 200–400 and 400–450. Sorting by step,
            // class index and name happens inside each query, so the combined list is ordered
            // within each slice only.
            int size = classIdList.size();
            int offset = 0;
            int limit = 200;
            while (offset < size) {
                List<Long> list0 = classIdList.subList(offset, Math.min(offset + limit, classIdList.size()));
                classRecords.addAll(dao.queryBuilder()
                        .where(
                               DownloadClassRecordDao.Properties.DownloadState.eq("DONE"),
                                DownloadClassRecordDao.Properties.Cid.in(list0)
                                )
                        .orderAsc(DownloadClassRecordDao.Properties.StepIndex, DownloadClassRecordDao.Properties.ClassIndex, DownloadClassRecordDao.Properties.ClassName).list());

                offset += limit;
            }

        }else {
            // Non-DONE branch: every status other than DONE, with the same batching and ordering.
            int size = classIdList.size();
            int offset = 0;
            int limit = 200;
            while (offset < size) {
                List<Long> list0 = classIdList.subList(offset, Math.min(offset + limit, classIdList.size()));
                classRecords.addAll(dao.queryBuilder()
                        .where(
                               DownloadClassRecordDao.Properties.DownloadState.notEq("DONE"),
                                DownloadClassRecordDao.Properties.Cid.in(list0))
                        .orderAsc(DownloadClassRecordDao.Properties.StepIndex, DownloadClassRecordDao.Properties.ClassIndex, DownloadClassRecordDao.Properties.ClassName)
                        .list());

                offset += limit;
            }
        }

        DownloadVideosDao videosDao = new DownloadVideosDao(context,uid);

        for(DownloadClassRecord record : classRecords){
            // Each class's videos are loaded by class id and copied into a new list on the info.
            ArrayList<DownloadVideoInfo> videoList = videosDao.findVideoByCid(record.getClassId());
            DownloadClassInfo classInfo = parseToClassInfo(record);
            classInfo.setVideos(new ArrayList<DownloadVideoInfo>(videoList));
            list.add(classInfo);
        }

        return list;
    }


    /**
	 * 释放资源
	 * 
	 * @param db
	 * @param cursor
	 */
	private void releas(SQLiteDatabase db, Cursor cursor) {

		// Either argument may be null; the cursor is closed before its database.
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}

    public static DownloadClassRecord parseToClassRecord(DownloadClassInfo classInfo) {
        DownloadClassRecord record = new DownloadClassRecord();

        // The record reuses columns under other names: cacheSize goes to sid, classIndex to
        // progress, courseId to startTime, sid to courseId, stepIndex to version, uid to
        // totalSeconds, videoSize to watchedSeconds, videoTimeLength to userId; parseToClassInfo
        // reads the same pairs back.
        record.setFinished(classInfo.isNew());
        record.setClassId(classInfo.getCid());

        record.setSid(classInfo.getCacheSize());
        record.setClassName(classInfo.getClassName());
        record.setProgress(classInfo.getClassIndex());

        record.setStartTime(classInfo.getCourseId());
        record.setLastUpdateTime(classInfo.getRealityEndPos());
        record.setCourseId(classInfo.getSid());

        record.setVersion(classInfo.getStepIndex());
        record.setTotalSeconds(classInfo.getUid());

        record.setWatchedSeconds(classInfo.getVideoSize());

        record.setUserId(classInfo.getVideoTimeLength());

        // The state is stored as its enum name, e.g. DONE becomes "DONE".
        record.setStatus(classInfo.getDownloadState()+"");

        return record;
    }

    public static DownloadClassInfo parseToClassInfo(DownloadClassRecord record){
        DownloadClassInfo info = new DownloadClassInfo();
        info.setNew(record.getFinished());
        info.setCid(record.getClassId());
        info.setCacheSize(record.getSid());
        info.setClassName(record.getClassName());
        info.setClassIndex(record.getProgress());
        info.setCourseId(record.getStartTime());
        info.setRealityEndPos(record.getLastUpdateTime());
        info.setSid(record.getCourseId());
        info.setStepIndex(record.getVersion());
        info.setUid(record.getTotalSeconds());
        info.setVideoSize(record.getWatchedSeconds());
        info.setVideoTimeLength(record.getUserId());
        // valueOf needs status to be an exact DownloadState name; any other string throws
        // IllegalArgumentException.
        info.setDownloadState(DownloadState.valueOf(record.getStatus()));
        return info;
    }
}
