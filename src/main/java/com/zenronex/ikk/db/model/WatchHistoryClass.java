package com.zenronex.ikk.db.model;

import com.zenronex.ikk.db.gen.DaoSession;
import com.zenronex.ikk.db.gen.WatchHistoryClassDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * 观看历史  课程类
 */

@Entity
public class WatchHistoryClass {

    @Id(autoincrement = true)
    private long historyId;
    private long courseId;
    private long lastWatchTime; //该课程 最新浏览时间
    private long position; //播放进度

    @ToOne(joinProperty = "courseId")
    private WatchHistoryCourse course;


    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getLastWatchTime() {
        return this.lastWatchTime;
    }

    public void setLastWatchTime(long lastWatchTime) {
        this.lastWatchTime = lastWatchTime;
    }


    public long getCourseId() {
        return this.courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getHistoryId() {
        return this.historyId;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 208616528)
    public void setCourse(@NotNull WatchHistoryCourse course) {
        if (course == null) {
            throw new DaoException("To-one property 'courseId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.course = course;
            courseId = course.getCourseId();
            courseIdKey = courseId;
        }
    }

    @Generated(hash = 548183634)
    public WatchHistoryClass(long historyId, long courseId, long lastWatchTime, long position) {
        this.historyId = historyId;
        this.courseId = courseId;
        this.lastWatchTime = lastWatchTime;
        this.position = position;
    }

    @Generated(hash = 661638713)
    public WatchHistoryClass() {
    }



    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    @Generated(hash = 2127867606)
    private transient WatchHistoryClassDao watchHistoryClassDao;

    /** Used for to-one properties */
    @Generated(hash = 1239420894)
    private transient Long courseIdKey;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 920558404)
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        watchHistoryClassDao = daoSession != null ? daoSession.getWatchHistoryClassDao() : null;
    }
}
