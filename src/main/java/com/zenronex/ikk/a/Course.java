package com.zenronex.ikk.a;

/** 旧版首页的推荐课程（轮播图和列表） */
public class Course {
	int courseId;
	int sid;
	String imageUrl;
	String title;
	String description;

	public Course(int courseId, int sid, String imageUrl, String title, String description) {
		this.courseId = courseId;
		this.sid = sid;
		this.imageUrl = imageUrl;
		this.title = title;
		this.description = description;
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

	public String getDescription() {
		return description;
	}
}
