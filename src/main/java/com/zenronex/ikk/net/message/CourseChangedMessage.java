package com.zenronex.ikk.net.message;

/**
 * 课程变更通知：前三个长整数依次是机构id、课程id和课节id
 */
public class CourseChangedMessage {

	private long sid;
	private long courseId;
	private long cid;
	private int state;
	private byte mediaType;
	private String userName;

	public void setSid(long sid) {
		this.sid = sid;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setMediaType(byte mediaType) {
		this.mediaType = mediaType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getSid() {
		return sid;
	}

	public long getCourseId() {
		return courseId;
	}

	public long getCid() {
		return cid;
	}
}
