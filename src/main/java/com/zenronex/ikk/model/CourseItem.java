package com.zenronex.ikk.model;

/** 搜索结果中的课程 */
public class CourseItem {
	int courseId;
	int sid;
	String imageUrl;
	String title;
	String schoolName;
	String length;

	public CourseItem(int courseId, int sid, String imageUrl, String title, String schoolName, String length) {
		this.courseId = courseId;
		this.sid = sid;
		this.imageUrl = imageUrl;
		this.title = title;
		this.schoolName = schoolName;
		this.length = length;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getSid() {
		return sid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getLength() {
		return length;
	}
}
