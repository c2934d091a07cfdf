package com.zenronex.ikk.classroom;

import com.gensee.entity.InitParam;

import java.io.Serializable;

/**
 * 进入直播教室的参数：课程信息和SDK的初始化参数
 */
public class ClassRoomParam implements Serializable {

    private long sid;
    private long courseId;
    private long classId;
    private long ckUid;
    private String courseName;
    private String roomName;
    private String brief;
    private String photourl;
    private boolean collectSchool;
    private int studentNum;
    private long prelectStartTime;
    private String visible;
    private String userIdentity;
    private InitParam initParam;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getCkUid() {
        return ckUid;
    }

    public void setCkUid(long ckUid) {
        this.ckUid = ckUid;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public boolean isCollectSchool() {
        return collectSchool;
    }

    public void setCollectSchool(boolean collectSchool) {
        this.collectSchool = collectSchool;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }

    public long getPrelectStartTime() {
        return prelectStartTime;
    }

    public void setPrelectStartTime(long prelectStartTime) {
        this.prelectStartTime = prelectStartTime;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public void setInitParam(InitParam initParam) {
        this.initParam = initParam;
    }
}
