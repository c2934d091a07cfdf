/*
 * Describes one course entry for the home screen, with @SerializedName mapping snake_case JSON
 * keys onto camelCase fields. Every field has a plain getter and setter with no checks, so a value
 * absent from the JSON stays at zero or null. toString gives a one-line dump of most of the
 * fields.
 */
package com.evrira.doyao.skeleton.bean.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeCourse implements Serializable{

    @SerializedName("course_id")
    private long courseId;
    @SerializedName("sid")
    private long sid;
    @SerializedName("course_name")
    private String courseName;
    @SerializedName("pattern")
    private int pattern;
    @SerializedName("link_url")
    private String linkUrl;
    /**
     * The JSON key school_name fills this field, and the accessors keep the schollName spelling;
     * because the annotation pins the key, renaming the field would not change what Gson reads.
     */
    @SerializedName("school_name")
    private String schollName;
    @SerializedName("photo_url")
    private String photoUrl;
    /**
     * Filled from student_number, a key that differs from the field name.
     */
    @SerializedName("student_number")
    private int studentNum;
    /**
     * Amounts and times are kept as the raw long values from the JSON, with no unit conversion in
     * this class.
     */
    @SerializedName("cost")
    private long cost;
    @SerializedName("brief")
    private String brief;
    /**
     * Read from pay_end_time; nothing in this class compares it with the current time.
     */
    @SerializedName("pay_end_time")
    private long payEndTime;

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getSchollName() {
        return schollName;
    }

    public void setSchollName(String schollName) {
        this.schollName = schollName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }

    /**
     * Includes every field except brief and payEndTime, so those two never appear in the output.
     */
    @Override
    public String toString() {
        return "HomeCourse [courseId=" + courseId + ", sid=" + sid
                + ", courseName=" + courseName + ", pattern=" + pattern
                + ", linkUrl=" + linkUrl + ", schollName=" + schollName
                + ", photoUrl=" + photoUrl + ", studentNum=" + studentNum
                + ", cost=" + cost + "]";
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public long getPayEndTime() {
        return payEndTime;
    }

    public void setPayEndTime(long payEndTime) {
        this.payEndTime = payEndTime;
    }


}
