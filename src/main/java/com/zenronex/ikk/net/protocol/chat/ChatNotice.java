package com.zenronex.ikk.net.protocol.chat;

/**
 * 咨询通知：学员向学校发起咨询时服务器下发给客服
 */
public class ChatNotice {

	private long uid; // 发起咨询的学员
	private long schoolId;
	private long courseId;
	private boolean flag;
	private String content;
	private String displayName;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
