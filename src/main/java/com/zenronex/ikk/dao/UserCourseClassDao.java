/*
 * Links a fixed user id to course and class ids in the greenDAO UserCourse table, taking its DAO
 * from the shared DatabaseManager session at construction. add inserts a link only when the same
 * user, class and course triple is absent. Lookups filter by the current uid, by a class or course
 * id across all users, or by both. findAllDownloadingClass joins each of the user's links with its
 * class record and that class's videos.
 */
package com.zenronex.ikk.dao;

import android.content.Context;

import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.db.DatabaseManager;
import com.zenronex.ikk.db.gen.UserCourseDao;
import com.zenronex.ikk.db.gen.UserCourseDao.Properties;
import com.zenronex.ikk.db.model.DownloadClassRecord;
import com.zenronex.ikk.db.model.UserCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户、课程、课堂DAO
 */
public class UserCourseClassDao {
    /**
     * Every method that filters by user uses this id, which is fixed at construction.
     */
    private long uid;
    private Context context;
    private UserCourseDao dao;

    public UserCourseClassDao(long uid, Context context) {
        this.context = context;
        this.uid = uid;
        dao = DatabaseManager.getSession().getUserCourseDao();
    }

    /**
     * 添加用户、课程和课堂的关系，不存在时才添加
     *
     * @param courseId 课程id
     * @param classId  课堂id
     */
    public void add(long courseId, long classId) {
        // Matching on all three ids means calling add twice with the same pair leaves a single
        // row.
        UserCourse u = dao.queryBuilder().where(Properties.Uid.eq(uid), Properties.Cid.eq(classId), Properties.CourseId.eq(courseId)).unique();
        if (u == null) {
            UserCourse userCourse = new UserCourse();
            userCourse.setUserId(uid);
            userCourse.setCourseId(courseId);
            userCourse.setClassId(classId);
            dao.insert(userCourse);
        }

    }

    /**
     * 查询所有正在下载的课堂
     *
     * @return
     */
    public ArrayList<DownloadClassInfo> findAllDownloadingClass() {
        List<UserCourse> l = dao.queryBuilder().where(Properties.Uid.eq(uid)).list();
        DownloadClassInfo downloadClassInfo;
        ArrayList<DownloadClassInfo> downloadClassInfos = new ArrayList<DownloadClassInfo>();
        for (UserCourse dii : l) {
            DownloadClassRecord classRecord = dii.getClassRecord();
            // Only records whose status is not exactly "DONE" are kept.
            if (!classRecord.getStatus().equals("DONE")) {
                downloadClassInfo = DownloadClassDao.parseToClassInfo(classRecord);
                // A new DownloadVideosDao is built for each kept record, with the user id passed
                // as a string.
                DownloadVideosDao downloadVideosDao = new DownloadVideosDao(context, uid + "");
                downloadClassInfo.setVideos(downloadVideosDao.findVideoByCid(downloadClassInfo.getCid()));
                downloadClassInfos.add(downloadClassInfo);
            }
        }
        return downloadClassInfos;
    }


    /**
     * 查询当前用户下的所有关联记录
     *
     * @return
     */
    public List<UserCourse> findAllUserCourseInfo() {
        return dao.queryBuilder().where(Properties.Uid.eq(uid)).list();
    }

    /**
     * 根据classId 查询所有用户与课程的记录
     *
     * @param cid
     * @return
     */
    public List<UserCourse> findAllUserByClassId(long cid) {
        // Not limited to the current uid, so links of every user for this class are returned.
        return dao.queryBuilder().where(Properties.Cid.eq(cid)).list();
    }

    /**
     * 根据courseId查询所有用户与课程的记录
     *
     * @param couseId
     * @return
     */
    public List<UserCourse> findAllUserByCourseId(long couseId) {
        // Not limited to the current uid, so every user's links to this course are returned.
        return dao.queryBuilder().where(Properties.CourseId.eq(couseId)).list();
    }

    /**
     * 根据courseId查询当前用户与课程的记录
     *
     * @param couseId
     * @return
     */
    public List<UserCourse> findUserClassByCourseId(long couseId) {
        return dao.queryBuilder().where(Properties.CourseId.eq(couseId), Properties.Uid.eq(uid)).list();
    }

    /**
     * 根据classId查询当前用户与课程的记录
     *
     * @param cid 课堂id
     * @return 关联关系
     */
    public List<UserCourse> findUserInfoByClassId(long cid) {
        return dao.queryBuilder().where(Properties.Cid.eq(cid), Properties.Uid.eq(uid)).list();
    }


    /**
     * 删除一条关联记录
     *
     * @param userCourse
     */
    public void deleteUserInfo(UserCourse userCourse) {
        // Deletes the entity it is given.
        dao.delete(userCourse);
    }
}
