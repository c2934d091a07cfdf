package com.zenretec.capsule.player.db.entity;

/**
 * 章节的收听记录：时长与播放位置（毫秒），uploadState 1为已上报
 */
public class PlayHistoryEntity {

    public String chapterId;
    public String courseId;
    public int duration;
    public int playTime;
    public long timestamp;
    public int uploadState;

    public PlayHistoryEntity() {
    }

    public PlayHistoryEntity(String chapterId, String courseId, int duration, int playTime, long timestamp, int uploadState) {
        this.chapterId = chapterId;
        this.courseId = courseId;
        this.duration = duration;
        this.playTime = playTime;
        this.timestamp = timestamp;
        this.uploadState = uploadState;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }
}
