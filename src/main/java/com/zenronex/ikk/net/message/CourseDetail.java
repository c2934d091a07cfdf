/*
 * Plain mutable record of one course's descriptive data: identifiers, counters, price fields, text
 * fields and a version number, each set through its own setter. Only the course id, title and
 * description can be read back through getters; the other values are write-only from outside the
 * class.
 */
package com.zenronex.ikk.net.message;

public class CourseDetail {

    /**
     * Numeric fields start at zero and text fields at null. No setter checks or converts its
     * input, so a field that is never set keeps that default.
     */
    private long courseId;
    private long teacherId;
    private byte status;
    private int lessonCount;
    private int studentCount;
    private int liveCount;
    private int ratingCount;
    private int maxStudents;
    private int trialDays;
    private int price;
    private int discount;
    private String title;
    private String subtitle;
    private String coverUrl;
    private String teacherName;
    private String description;
    private String startDate;
    private String endDate;
    private String location;
    private String remark;
    /**
     * Stored exactly as given, like the other fields; nothing here compares or increments it.
     */
    private int version;

    /**
     * Leaves every field at its default. Callers must call the setters they need first, because
     * title and description otherwise return null.
     */
    public CourseDetail() {

    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setLessonCount(int lessonCount) {
        this.lessonCount = lessonCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setMaxStudents(int maxStudents) {
        this.maxStudents = maxStudents;
    }

    public void setTrialDays(int trialDays) {
        this.trialDays = trialDays;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
