package com.evrira.doyao.skeleton.bean.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeacherInfo implements Serializable {

    @SerializedName("uid")
    private long uid;
    @SerializedName("teacher_name")
    private String teacherName;
    @SerializedName("brief")
    private String brief;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("auth")
    private boolean auth;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }
}
