package com.zenronex.ikk.net.message;

import java.util.ArrayList;

/**
 * 课程移除（或点名）通知：前两个长整数依次是机构id和课程id，随后是涉及的用户id
 */
public class CourseRemovedMessage {

	private long sid;
	private long courseId;
	private ArrayList<Long> userIds = new ArrayList<Long>();

	public void setSid(long sid) {
		this.sid = sid;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getSid() {
		return sid;
	}

	public long getCourseId() {
		return courseId;
	}

	public ArrayList<Long> getUserIds() {
		return userIds;
	}
}
