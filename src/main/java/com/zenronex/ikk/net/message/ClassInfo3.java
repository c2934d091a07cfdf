/*
 * Holds one class session's summary as plain mutable fields filled in through setters, with no
 * validation or derived values. IDs and times are longs, the status-like flags are single bytes,
 * counts are ints, and the descriptive texts are strings that stay null until set. Each setter
 * stores its argument as given, so a start time later than the end time, or a student count above
 * capacity, is kept unchanged.
 */
package com.zenronex.ikk.net.message;

/**
 * 课次简介
 * 
 */
public class ClassInfo3 {

	private long classId; // 课次ID

	/**
	 * startTime, createTime and endTime are stored as raw long values, and this class applies no
	 * unit or time zone conversion to them.
	 */
	private long startTime; // 开课时间

	private int mode; // 模式

	/**
	 * status, visible, locked, hidden and type are bytes, so each holds only -128 to 127, and a
	 * larger int must be cast by the caller and wraps.
	 */
	private byte status; // 课次状态

	private byte visible; // 课次可见

	private byte locked; // 课次锁定

	private byte hidden; // 隐藏标识

	/**
	 * studentCount and capacity are independent ints, and nothing here checks one against the
	 * other.
	 */
	private int studentCount; // 学生数量

	private int capacity; // 课次容量

	private int pending; // 待审批单数量

	private long createTime; // 创建时间

	private String className; // 课次名称

	private String teacherName; // 教师名称

	private String room;// 教室编号

	private String description; // 课次简介

	private String imageUrl; // 教室封面URL

	private String extra; // 教室附加信息

	private String note; // 备注信息

	private byte type;// 课次类型

	private long endTime;// 课次结束时间

	/**
	 * courseId ties this session to its course, and CourseClassList in this package carries a
	 * courseId for its whole list as well.
	 */
	private long courseId;// 课程ID

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setVisible(byte visible) {
		this.visible = visible;
	}

	public byte getLocked() {
		return locked;
	}

	public void setLocked(byte locked) {
		this.locked = locked;
	}

	public void setHidden(byte hidden) {
		this.hidden = hidden;
	}

	public int getStudentCount() {
		return studentCount;
	}

	public void setStudentCount(int studentCount) {
		this.studentCount = studentCount;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public void setPending(int pending) {
		this.pending = pending;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}

	public byte getHidden() {
		return hidden;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

}
