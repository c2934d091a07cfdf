package com.zenronex.ikk.bean;

import java.io.Serializable;

/** 分享页收到的课程：课程号、课时号、标题、图片和简介 */
public class CourseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long courseId;
	private long lessonId;
	private String title;
	private String imagePath;
	private String description;

	public long getCourseId() {
		return courseId;
	}

	public long getLessonId() {
		return lessonId;
	}

	public String getTitle() {
		return title;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getDescription() {
		return description;
	}
}
