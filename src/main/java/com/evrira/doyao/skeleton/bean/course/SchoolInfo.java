/*
 * School profile that Gson fills from JSON, reached through CourseDetailInfo.getShcoolInfo. Only
 * schoolName, schoolLogoUrl, courseSalenNumber, appraiseScore, studentNumber and satisficing carry
 * annotations. Under Gson's default naming, every other field is read from a key spelled like the
 * field itself. Each accessor reads or writes its field directly, so getters can return null for
 * absent string or list keys. The exception is teacherList, which starts as an empty list.
 */
package com.evrira.doyao.skeleton.bean.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolInfo implements Serializable {

    @SerializedName("school_name")
    private String schoolName;
    /**
     * Has no annotation, so it is read from a key named prelectNum rather than a snake_case one.
     */
    private int prelectNum;
    /**
     * The logo URL comes from the photo_url key, not a key named after the field.
     */
    @SerializedName("photo_url")
    private String schoolLogoUrl;
    private boolean hasCollect;
    /**
     * The initializer runs when Gson uses the implicit constructor, so an absent key leaves an
     * empty list. An explicit JSON null or a null passed to setTeacherList still leaves null.
     */
    private ArrayList<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();
    private String brief;
    private String nickName;
    private int totalAppraise;
    private long createTime;
    private String notice;
    /**
     * A float, while satisficing is a double; this class never converts one to the other.
     */
    private float goodRate;
    /**
     * Must match the key course_salen_umber exactly as spelled, or the count stays 0.
     */
    @SerializedName("course_salen_umber")
    private int courseSalenNumber;
    private long collectNumber;
    @SerializedName("appraise_score")
    private int appraiseScore;
    @SerializedName("student_number")
    private int studentNumber;
    /**
     * The field name is capitalized, so its key is ChannelID and its accessors are getChannelID
     * and setChannelID.
     */
    private long ChannelID;
    @SerializedName("satisficing")
    private double satisficing;

    /**
     * Has no annotation and is read from a key named schoolId; when that key is absent it stays 0.
     */
    private long schoolId;

    private String htmlBrief;

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getPrelectNum() {
        return prelectNum;
    }

    public void setPrelectNum(int prelectNum) {
        this.prelectNum = prelectNum;
    }

    public String getSchoolLogoUrl() {
        return schoolLogoUrl;
    }

    public void setSchoolLogoUrl(String schoolLogoUrl) {
        this.schoolLogoUrl = schoolLogoUrl;
    }

    public boolean isHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(boolean hasCollect) {
        this.hasCollect = hasCollect;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes teachers changes this
     * object.
     */
    public ArrayList<TeacherInfo> getTeacherList() {
        return teacherList;
    }

    public void setTeacherList(ArrayList<TeacherInfo> teacherList) {
        this.teacherList = teacherList;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getTotalAppraise() {
        return totalAppraise;
    }

    public void setTotalAppraise(int totalAppraise) {
        this.totalAppraise = totalAppraise;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public float getGoodRate() {
        return goodRate;
    }

    public void setGoodRate(float goodRate) {
        this.goodRate = goodRate;
    }

    public int getCourseSalenNumber() {
        return courseSalenNumber;
    }

    public void setCourseSalenNumber(int courseSalenNumber) {
        this.courseSalenNumber = courseSalenNumber;
    }

    public long getCollectNumber() {
        return collectNumber;
    }

    public void setCollectNumber(long collectNumber) {
        this.collectNumber = collectNumber;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(int studentNumber) {
        this.studentNumber = studentNumber;
    }

    public long getChannelID() {
        return ChannelID;
    }

    public void setChannelID(long channelID) {
        // The parameter is lowercase channelID and the field is ChannelID, so the assignment
        // reaches the field without this.
        ChannelID = channelID;
    }

    public String getHtmlBrief() {
        return htmlBrief;
    }

    public void setHtmlBrief(String htmlBrief) {
        this.htmlBrief = htmlBrief;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public int getAppraiseScore() {
        return appraiseScore;
    }

    public void setAppraiseScore(int appraiseScore) {
        this.appraiseScore = appraiseScore;
    }

    public double getSatisficing() {
        return satisficing;
    }

    public void setSatisficing(double satisficing) {
        this.satisficing = satisficing;
    }

}
