package com.zenronex.ikk.bean;

/** 首页推荐的课程：pattern为1且有链接时打开网页，否则打开课程详情 */
public class CourseBean {
	private long sid;
	private long courseId;
	private String courseName;
	private String schoolName;
	private String photoUrl;
	private String brief;
	private String linkUrl;
	private int pattern;
	private int cost;
	private int studentNumber;
	private long payEndTime;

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

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getPattern() {
		return pattern;
	}

	public void setPattern(int pattern) {
		this.pattern = pattern;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setStudentNumber(int studentNumber) {
		this.studentNumber = studentNumber;
	}

	public void setPayEndTime(long payEndTime) {
		this.payEndTime = payEndTime;
	}
}
