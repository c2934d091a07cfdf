/*
 * Course section of the detail response, reached through CourseDetailInfo.getCourseRegisterInfo
 * and filled by Gson. It holds enrollment counts, separate good, middle and bad appraisal counts,
 * a satisficing score, a brief and a save flag. assure_time_length has no annotation and no
 * accessor in this class, so Gson can set it only from a key with that same name.
 */
package com.evrira.doyao.skeleton.bean.course;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CourseRegisterInfo implements Serializable {

    @SerializedName("course_name")
    private String courseName;
    /**
     * A long, while studentNumber is an int, so the two counts accept different ranges when
     * parsed.
     */
    @SerializedName("pay_student_number")
    private long payStudentNumber;
    @SerializedName("student_number")
    private int studentNumber;
    /**
     * Each appraise count is stored separately, and this class derives no total or ratio from
     * them.
     */
    @SerializedName("appraise_good_count")
    private int appraiseGoodCount;
    @SerializedName("appraise_middle_count")
    private int appraiseMiddleCount;
    @SerializedName("appraise_bad_count")
    private int appraiseBadCount;
    /**
     * The field is spelled satisfacing and so are its accessors, but the annotation reads the key
     * satisficing.
     */
    @SerializedName("satisficing")
    private double satisfacing;
    @SerializedName("brief")
    private String brief;

    /**
     * An int passed through unchanged; this class gives its values no meaning.
     */
    @SerializedName("save_flag")
    private int saveFlag;

    private long assure_time_length;

    public double getSatisfacing() {
        return satisfacing;
    }

    public void setSatisfacing(double satisfacing) {
        this.satisfacing = satisfacing;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    public int getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(int studentNumber) {
        this.studentNumber = studentNumber;
    }

    public long getPayStudentNumber() {
        return payStudentNumber;
    }

    public void setPayStudentNumber(long payStudentNumber) {
        this.payStudentNumber = payStudentNumber;
    }

    public int getAppraiseBadCount() {
        return appraiseBadCount;
    }

    public void setAppraiseBadCount(int appraiseBadCount) {
        this.appraiseBadCount = appraiseBadCount;
    }

    public int getAppraiseGoodCount() {
        return appraiseGoodCount;
    }

    public void setAppraiseGoodCount(int appraiseGoodCount) {
        this.appraiseGoodCount = appraiseGoodCount;
    }

    public int getAppraiseMiddleCount() {
        return appraiseMiddleCount;
    }

    public void setAppraiseMiddleCount(int appraiseMiddleCount) {
        this.appraiseMiddleCount = appraiseMiddleCount;
    }

}
