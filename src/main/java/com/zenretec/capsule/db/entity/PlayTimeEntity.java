package com.zenretec.capsule.db.entity;

/**
 * 一段收听时长，按批次（batchId）上报
 */
public class PlayTimeEntity {

    private String id;
    private String uid;
    private String courseId;
    private String chapterId;
    private long beginTime;
    private long endTime;
    private String batchId;

    public PlayTimeEntity() {
    }

    public PlayTimeEntity(String id, String uid, String courseId, String chapterId, long beginTime, long endTime, String batchId) {
        this.id = id;
        this.uid = uid;
        this.courseId = courseId;
        this.chapterId = chapterId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.batchId = batchId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
