package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版课程：classCount课时数，payEndTime报名截止（秒），studentLimit人数上限，length时长，
 * chapters目录各章（CatalogChapter），bought是否已购（1）。
 */
public class CourseInfo {
	String image;
	int sid;
	int courseId;
	int students;
	String classCount;
	long payEndTime;
	int studentLimit;
	String name;
	String brief;
	String length;
	String schoolName;
	List<CatalogChapter> chapters = new ArrayList<CatalogChapter>();
	int bought;

	public CourseInfo(String image, int sid, int courseId, int students, String length, long payEndTime, int studentLimit,
			String name, String brief, String schoolName, int bought) {
		this.image = image;
		this.sid = sid;
		this.courseId = courseId;
		this.students = students;
		this.classCount = length;
		this.payEndTime = payEndTime;
		this.studentLimit = studentLimit;
		this.name = name;
		this.brief = brief;
		this.length = length;
		this.schoolName = schoolName;
		this.bought = bought;
	}

	public String getImage() {
		return image;
	}

	public int getSid() {
		return sid;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getStudents() {
		return students;
	}

	public String getClassCount() {
		return classCount;
	}

	public long getPayEndTime() {
		return payEndTime;
	}

	public int getStudentLimit() {
		return studentLimit;
	}

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	public String getLength() {
		return length;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public List getChapters() {
		return chapters;
	}

	public int getBought() {
		return bought;
	}
}
