package com.zenronex.ikk.db.model;

import com.zenronex.ikk.db.gen.DaoSession;
import com.zenronex.ikk.db.gen.WatchHistoryCourseDao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

@Entity
public class WatchHistoryCourse {
    @Id
    private long courseId;

    private String title;
    private String coverUrl;
    private String teacherName;
    private long startTime;
    private long endTime;
    private long updateTime;

    private int childCount;
    private String intro;
    private String category;
    private String tag;
    private int finishedCount; // 已完成课节数
    private int totalCount; // 收藏的课程总课节数
    private String lastClassName; // 最近观察的课节的名称

    @Keep
    public long getCourseId() {
        return this.courseId;
    }

    @Keep
    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    @Keep
    public int getChildCount() {
        return this.childCount;
    }

    @Keep
    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    @Keep
    public String getIntro() {
        return this.intro;
    }

    @Keep
    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Keep
    public String getCategory() {
        return this.category;
    }

    @Keep
    public void setCategory(String category) {
        this.category = category;
    }

    @Keep
    public String getTag() {
        return this.tag;
    }

    @Keep
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Keep
    public long getEndTime() {
        return this.endTime;
    }

    @Keep
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Keep
    public long getStartTime() {
        return this.startTime;
    }

    @Keep
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Keep
    public String getTeacherName() {
        return this.teacherName;
    }

    @Keep
    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }


    @Keep
    public String getCoverUrl() {
        return this.coverUrl;
    }

    @Keep
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Keep
    public String getTitle() {
        return this.title;
    }

    @Keep
    public void setTitle(String title) {
        this.title = title;
    }

    @Keep
    public long getUpdateTime() {
        return this.updateTime;
    }

    @Keep
    public void setUpdateTime(long lastWatchTime) {
        this.updateTime = lastWatchTime;
    }

    public int getFinishedCount() {
        return this.finishedCount;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getLastClassName() {
        return this.lastClassName;
    }

    public void setLastClassName(String lastClassName) {
        this.lastClassName = lastClassName;
    }


    @Generated(hash = 2003711852)
    public WatchHistoryCourse(long courseId, String title, String coverUrl,
            String teacherName, long startTime, long endTime, long updateTime,
            int childCount, String intro, String category, String tag,
            int finishedCount, int totalCount, String lastClassName) {
        this.courseId = courseId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.teacherName = teacherName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.updateTime = updateTime;
        this.childCount = childCount;
        this.intro = intro;
        this.category = category;
        this.tag = tag;
        this.finishedCount = finishedCount;
        this.totalCount = totalCount;
        this.lastClassName = lastClassName;
    }

    @Generated(hash = 416779838)
    public WatchHistoryCourse() {
    }


    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    @Generated(hash = 1441721455)
    private transient WatchHistoryCourseDao watchHistoryCourseDao;


    /**
     * called by internal mechanisms, do not call yourself.
     */
    @Generated(hash = 1317681668)
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        watchHistoryCourseDao = daoSession != null ? daoSession.getWatchHistoryCourseDao() : null;
    }
}
