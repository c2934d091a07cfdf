package com.zenronex.ikk.db.model;

import com.zenronex.ikk.db.gen.DaoSession;
import com.zenronex.ikk.db.gen.DownloadClassRecordDao;
import com.zenronex.ikk.db.gen.DownloadCourseInfoDao;
import com.zenronex.ikk.db.gen.UserCourseDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * Description:
 * <p>
 * 记录用户当前正在观看的机构课程中的课节 <br/>
 */
@Entity
public class UserCourse {

    @Id(autoincrement = true)
    private Long userCourseId;  //PK
    @NotNull
    private long userId;
    @NotNull
    private long classId;
    @NotNull
    private long courseId;// 用户正在观看的课程

    @ToOne(joinProperty = "courseId")
    private DownloadCourseInfo courseInfo;

    @ToOne(joinProperty = "classId")
    private DownloadClassRecord classRecord;

    public Long getUserCourseId() {
        return this.userCourseId;
    }

    public void setUserCourseId(Long userCourseId) {
        this.userCourseId = userCourseId;
    }

    public long getUserId() {
        return this.userId;
    }


    public long getCourseId() {
        return this.courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getClassId() {
        return this.classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    /** To-one relationship, resolved on first access. */
    @Generated(hash = 565341732)
    @NotNull
    public DownloadCourseInfo getCourseInfo() {
        long __key = this.courseId;
        if (courseIdKey == null || !courseIdKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadCourseInfoDao targetDao = daoSession.getDownloadCourseInfoDao();
            DownloadCourseInfo courseInfoNew = targetDao.load(__key);
            synchronized (this) {
                courseInfo = courseInfoNew;
                courseIdKey = __key;
            }
        }
        return courseInfo;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 570965400)
    public void setCourseInfo(@NotNull DownloadCourseInfo courseInfo) {
        if (courseInfo == null) {
            throw new DaoException(
                    "To-one property 'courseId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.courseInfo = courseInfo;
            courseId = courseInfo.getCourseId();
            courseIdKey = courseId;
        }
    }

    /** To-one relationship, resolved on first access. */
    @Generated(hash = 610799883)
    @NotNull
    public DownloadClassRecord getClassRecord() {
        long __key = this.classId;
        if (classIdKey == null || !classIdKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DownloadClassRecordDao targetDao = daoSession.getDownloadClassRecordDao();
            DownloadClassRecord classRecordNew = targetDao.load(__key);
            synchronized (this) {
                classRecord = classRecordNew;
                classIdKey = __key;
            }
        }
        return classRecord;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 147556252)
    public void setClassRecord(@NotNull DownloadClassRecord classRecord) {
        if (classRecord == null) {
            throw new DaoException("To-one property 'cid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.classRecord = classRecord;
            classId = classRecord.getClassId();
            classIdKey = classId;
        }
    }

    @Generated(hash = 1894510294)
    public UserCourse(Long userCourseId, long userId, long courseId, long classId) {
        this.userCourseId = userCourseId;
        this.userId = userId;
        this.courseId = courseId;
        this.classId = classId;
    }



    //////////////////////    GreenDao    //////////////////////
    /** Used to resolve relations */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;
    @Generated(hash = 186567405)
    private transient UserCourseDao userCourseDao;
    /** Used for to-one properties */
    @Generated(hash = 28807877)
    private transient Long courseIdKey;
    @Generated(hash = 1017531797)
    private transient Long classIdKey;
    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 964646934)
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        userCourseDao = daoSession != null ? daoSession.getUserCourseDao() : null;
    }
    @Generated(hash = 811560908)
    public UserCourse() {
    }

  
    
   
}
