/*
 * Keeps a watch history of courses and of the classes (chapters) watched inside them. Course and
 * class records are read and written through greenDAO DAOs taken from the shared session in
 * DatabaseManager on every call. The private raw-SQL helpers use a separate SQLite database opened
 * through WatchHistoryDbHelper and close it after each use. Deleting courses also deletes the
 * class rows with the same course ids, so the two tables stay in step. Course lists are returned
 * newest first by the LastUpdateTime property.
 */
package com.zenronex.ikk.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.WatchHistoryDbHelper;
import com.zenronex.ikk.db.gen.WatchHistoryClassDao;
import com.zenronex.ikk.db.gen.WatchHistoryCourseDao;
import com.zenronex.ikk.db.model.WatchHistoryClass;
import com.zenronex.ikk.db.model.WatchHistoryCourse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WatchHistoryDao {

    /**
     * Opens the SQLite file used by the raw cursor queries below; the greenDAO methods do not go
     * through it.
     */
    private WatchHistoryDbHelper helper;
    Context context;

    public WatchHistoryDao(Context context) {
        helper = new WatchHistoryDbHelper(context);
        this.context = context;
    }

    // =============================
    // WatchHistoryCourse table  >>>
    // =============================
    public void addCourseHistory(WatchHistoryCourse item) {
        WatchHistoryCourseDao dao = getWatchHistoryCourseDao();

        // Title and update time come from two separate clock reads, so they can differ by a
        // millisecond; the title holds the millisecond count as a decimal string.
        item.setTitle(String.valueOf(System.currentTimeMillis()));
        item.setUpdateTime(System.currentTimeMillis());
        // Upsert keyed on course id: greenDAO's unique() returns null when no row matches and
        // throws if more than one row has this course id.
        WatchHistoryCourse entity = dao.queryBuilder()
                .where(WatchHistoryCourseDao.Properties.CourseId.eq(item.getCourseId()))
                .unique();
        if (entity == null) {
            dao.insert(item);
        } else {
            // The incoming item itself is passed to update, not the entity that was found.
            dao.update(item);
        }
    }

    public ArrayList<WatchHistoryCourse> findAllCourse() {
        WatchHistoryCourseDao dao = getWatchHistoryCourseDao();
        List<WatchHistoryCourse> data = dao.queryBuilder()
                .orderDesc(WatchHistoryCourseDao.Properties.LastUpdateTime)
                .list();
        // Copies the query result into a new mutable list that callers can change freely.
        return new ArrayList(data);
    }

    /**
     * 获取条数
     *
     * @param num 默认20条
     */
    public List<WatchHistoryCourse> findCourses(int num) {
        // Zero or negative counts fall back to 20, so findCourses(0) returns at most the 20 most
        // recently updated courses.
        if (num <= 0) {
            num = 20;
        }
        WatchHistoryCourseDao dao = getWatchHistoryCourseDao();
        List<WatchHistoryCourse> data = dao.queryBuilder()
                .orderDesc(WatchHistoryCourseDao.Properties.LastUpdateTime)
                .limit(num)
                .list();
        return new ArrayList<>(data);
    }

    public WatchHistoryCourse findByCourseId(long courseId) {
        WatchHistoryCourseDao dao = getWatchHistoryCourseDao();
        return dao.queryBuilder()
                .where(WatchHistoryCourseDao.Properties.CourseId.eq(courseId))
                .unique();
    }

    public void deleteCourse(ArrayList<WatchHistoryCourse> list) {
        // Only the course ids are collected; the entities themselves are not used for the deletes.
        List<Long> idList = new ArrayList<>();
        Iterator<WatchHistoryCourse> iterator = list.iterator();
        while (iterator.hasNext()) {
            WatchHistoryCourse t = iterator.next();
            idList.add(t.getCourseId());
        }

        WatchHistoryClassDao classDao = getWatchHistoryClassDao();
        WatchHistoryCourseDao courseDao = getWatchHistoryCourseDao();

        // Works through the ids in batches of 200 so that each IN clause binds at most 200 values.
        // For 450 ids, ceil(450 / 200f) = 3 batches cover indexes 0–199, 200–399 and 400–449. An
        // empty list gives 0 batches and deletes nothing.
        for (int i = 0, cnt = (int) Math.ceil(idList.size() / 200f); i < cnt; i++) {
            // subList is a view of idList, which is not modified while the loop runs.
            List<Long> data = idList.subList(i * 200, Math.min((i + 1) * 200, idList.size()));
            // Deletes in SQL without detaching cached entities, so entities already loaded in the
            // session can still be returned afterwards.
            courseDao.queryBuilder()
                    .where(WatchHistoryCourseDao.Properties.CourseId.in(data))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            // Removes the class history rows of the same courses in the same batch.
            classDao.queryBuilder()
                    .where(WatchHistoryClassDao.Properties.CourseId.in(data))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteAll() {
        WatchHistoryClassDao classDao = getWatchHistoryClassDao();
        WatchHistoryCourseDao courseDao = getWatchHistoryCourseDao();
        // Clears every row from both tables, courses first and then classes.
        courseDao.deleteAll();
        classDao.deleteAll();
    }

    // =============================
    // WatchHistoryClass table  >>>
    // =============================
    public void addClassHistory(WatchHistoryClass item) {
        WatchHistoryClassDao dao = getWatchHistoryClassDao();

        // Finds an existing row whose ClassId equals the item's history id; as with courses,
        // unique() throws if several rows match.
        WatchHistoryClass history = dao.queryBuilder()
                .where(WatchHistoryClassDao.Properties.ClassId.eq(item.getHistoryId()))
                .unique();

        // A new record is inserted whole; an existing row keeps its other columns and takes only
        // the three fields copied below.
        if (history == null) {
            dao.insert(item);
        } else {
            // 只更新课程id、时间和位置
            history.setCourseId(item.getCourseId());
            history.setLastWatchTime(item.getLastWatchTime());
            history.setPosition(item.getPosition());
            dao.update(history);
        }

    }

    private void deleteClassByCourseId(SQLiteDatabase db, Long courseId) {
        // Raw SQL on the separate database: the course id is bound as its decimal string, and a
        // null Long becomes the text "null".
        db.delete("watchHistoryClass", "courseId" + "=?",
                new String[]{courseId + ""});
    }

    private void deleteAllClass(SQLiteDatabase db) {
        // Deletes every row whose courseId is not equal to the text "a"; rows with a NULL courseId
        // are kept, because a comparison with NULL is never true in SQL.
        db.delete("watchHistoryClass", "courseId" + "<>?",
                new String[]{"a"});
    }

    // curSelectedClassID: 所在章节的id
    public WatchHistoryClass findClass(long curSelectedClassID) {
        WatchHistoryClassDao dao = getWatchHistoryClassDao();
        // Returns null when no class row has this id.
        WatchHistoryClass data = dao.queryBuilder()
                .where(WatchHistoryClassDao.Properties.ClassId.eq(curSelectedClassID))
                .unique();
        return data;
    }

    /**
     * Returns true as soon as one matching class row exists, because the cursor is advanced only
     * once.
     */
    private boolean isContainerInfo(long classId) {
        boolean result = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("watchHistoryClass", null, "classId" + "=?",
                new String[]{classId + ""}, null, null, null);
        if (cursor.moveToNext()) {
            result = true;
        }
        // Closes the cursor and the database on every call, so the next query reopens the database
        // through the helper.
        releas(db, cursor);
        return result;
    }

    /**
     * Same single-row existence check as isContainerInfo, but on the course table keyed by
     * courseId.
     */
    private boolean isContainerCourse(Long courseId) {
        boolean result = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("watchHistoryCourse", null, "courseId" + "=?",
                new String[]{courseId + ""}, null, null, null);
        if (cursor.moveToNext()) {
            result = true;
        }
        releas(db, cursor);
        return result;
    }

    /**
     * Either argument may be null; the cursor is closed before its database.
     */
    private void releas(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }

        if (db != null) {
            db.close();
        }
    }

    private WatchHistoryCourseDao getWatchHistoryCourseDao() {
        // Fetches the session on every call; DatabaseManager creates it lazily, and it is shared
        // by both DAOs.
        return DatabaseManager.getSession().getWatchHistoryCourseDao();
    }

    private WatchHistoryClassDao getWatchHistoryClassDao() {
        return DatabaseManager.getSession().getWatchHistoryClassDao();
    }
}
