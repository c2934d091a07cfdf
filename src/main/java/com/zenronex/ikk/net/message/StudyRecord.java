/*
 * Records a user's status in a course: a user id, a course id, a timestamp and a status byte. The
 * timestamp can be set but has no getter.
 */
package com.zenronex.ikk.net.message;

/**
 *  学习记录、进度数据
 *
 */
public class StudyRecord {

	private long userId;
	private long courseId;
	private long timestamp;
	private byte status;
	
	public StudyRecord() {
	}
	
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}
