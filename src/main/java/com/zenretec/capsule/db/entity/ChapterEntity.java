package com.zenretec.capsule.db.entity;

import com.zenretec.capsule.db.dao.DaoSession;

/**
 * 离线章节；file为它的离线文件（uniId对应文件表的chapterUniId），getFile从数据库取出
 */
public class ChapterEntity {

    private String uniId;
    private String uid;
    private String courseUniId;
    private String id;
    private String courseId;
    private String title;
    private String audioUrl;
    private int status;
    private int duration;
    private String chapterDocUrl;
    private String orderIndex;
    private String index;
    private int audition;
    private int recordPlayPosition;
    private String createTime;
    private String updateTime;
    private long fileSize;

    public FileEntity file;
    private transient boolean fileResolved;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public ChapterEntity() {
    }

    public ChapterEntity(String uniId, String uid, String courseUniId, String id, String courseId, String title, String audioUrl, int status, int duration, String chapterDocUrl, String orderIndex, String index, int audition, int recordPlayPosition, String createTime, String updateTime, long fileSize) {
        this.uniId = uniId;
        this.uid = uid;
        this.courseUniId = courseUniId;
        this.id = id;
        this.courseId = courseId;
        this.title = title;
        this.audioUrl = audioUrl;
        this.status = status;
        this.duration = duration;
        this.chapterDocUrl = chapterDocUrl;
        this.orderIndex = orderIndex;
        this.index = index;
        this.audition = audition;
        this.recordPlayPosition = recordPlayPosition;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.fileSize = fileSize;
    }

    public String getUniId() {
        return uniId;
    }

    public void setUniId(String uniId) {
        this.uniId = uniId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCourseUniId() {
        return courseUniId;
    }

    public void setCourseUniId(String courseUniId) {
        this.courseUniId = courseUniId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getChapterDocUrl() {
        return chapterDocUrl;
    }

    public void setChapterDocUrl(String chapterDocUrl) {
        this.chapterDocUrl = chapterDocUrl;
    }

    public String getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(String orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getAudition() {
        return audition;
    }

    public void setAudition(int audition) {
        this.audition = audition;
    }

    public int getRecordPlayPosition() {
        return recordPlayPosition;
    }

    public void setRecordPlayPosition(int recordPlayPosition) {
        this.recordPlayPosition = recordPlayPosition;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 取出过一次后不再查询；不在数据库会话里的章节只返回已填入的file
     */
    public FileEntity getFile() {
        if (!fileResolved && daoSession != null) {
            file = daoSession.getFileEntityDao().load(uniId);
            fileResolved = true;
        }
        return file;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
