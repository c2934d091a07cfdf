/*
 * Serializable course list entry that Gson fills from snake_case keys through per-field
 * annotations, for example sid into sId and is_trial into isTrial. Every accessor reads or writes
 * its field directly, with no checks or conversion.
 */
package com.evrira.doyao.skeleton.bean.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CourseItem implements Serializable {

    /**
     * A fixed UID lets Java serialization keep reading stored instances after compatible field
     * changes; changing this value makes those stored instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Held as an int, unlike the long in CourseBean; a course_id above Integer.MAX_VALUE makes
     * Gson fail to parse this type.
     */
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("course_name")
    private String courseName;
    @SerializedName("sid")
    private int sId;
    @SerializedName("school_name")
    private String schoolName;
    /**
     * The three time fields are kept as the longs received, and this class converts none of them.
     */
    @SerializedName("prelect_start_time")
    private long prelectStartTime;
    @SerializedName("class_number")
    private int classNumber;
    @SerializedName("expiry_time")
    private long expiryTime;
    @SerializedName("pay_end_time")
    private long payEndTime;
    /**
     * Whole-number value as received; fractional JSON numbers make Gson parsing fail for an int
     * field.
     */
    @SerializedName("cost")
    private int cost;
    /**
     * Gson expects a JSON boolean here. Under JavaBeans naming, the accessors isTrial and setTrial
     * expose a property named trial.
     */
    @SerializedName("is_trial")
    private boolean isTrial;
    @SerializedName("photo_url")
    private String photoUrl;
    /**
     * Stored independently of payStudentLimit; nothing in this class compares the two.
     */
    @SerializedName("student_number")
    private int studentNumber;

    @SerializedName("pay_student_limit")
    private int payStudentLimit;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * The accessor names getsId and setsId are derived from the field sId.
     */
    public int getsId() {
        return sId;
    }

    public void setsId(int sId) {
        this.sId = sId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public long getPrelectStartTime() {
        return prelectStartTime;
    }

    public void setPrelectStartTime(long prelectStartTime) {
        this.prelectStartTime = prelectStartTime;
    }

    public int getClassNumber() {
        return classNumber;
    }

    public void setClassNumber(int classNumber) {
        this.classNumber = classNumber;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getPayEndTime() {
        return payEndTime;
    }

    public void setPayEndTime(long payEndTime) {
        this.payEndTime = payEndTime;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean isTrial) {
        this.isTrial = isTrial;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(int studentNumber) {
        this.studentNumber = studentNumber;
    }

    public int getPayStudentLimit() {
        return payStudentLimit;
    }

    public void setPayStudentLimit(int payStudentLimit) {
        this.payStudentLimit = payStudentLimit;
    }
}
