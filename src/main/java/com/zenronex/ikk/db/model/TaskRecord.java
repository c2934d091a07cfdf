package com.zenronex.ikk.db.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class TaskRecord {
    @Id
    private Long recordId;
    private Long userId;
    private Long courseId;
    private Long classId;
    private Long sid;
    private Long startTime;
    private Integer state;
    private Long updateTime;

    public Long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getState() {
        return this.state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }


    public Long getSid() {
        return this.sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Long getClassId() {
        return this.classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public Long getCourseId() {
        return this.courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    @Generated(hash = 1242981307)
    public TaskRecord(Long recordId, Long userId, Long courseId, Long classId, Long sid,
            Long startTime, Integer state, Long updateTime) {
        this.recordId = recordId;
        this.userId = userId;
        this.courseId = courseId;
        this.classId = classId;
        this.sid = sid;
        this.startTime = startTime;
        this.state = state;
        this.updateTime = updateTime;
    }

    @Generated(hash = 114595619)
    public TaskRecord() {
    }

}
