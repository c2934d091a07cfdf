/*
 * Groups the quizzes of one course with the course's type, ids, name and cover image, through
 * plain getters and setters with no derived state.
 */
package com.zenronex.ikk.bean.quiz;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 短考课程</p>
 */
public class QuizCourse {
	
	private int courseType;
	private long courseId;
	private long classId;
	private String courseName;
	private String courseCover;
	/**
	 * Starts as an empty list, so getQuizzes returns a list until setQuizzes replaces it, and that
	 * setter may also store null.
	 */
	private List<QuizInfo> quizzes = new ArrayList<QuizInfo>();

	
	public int getCourseType() {
		return courseType;
	}

	public void setCourseType(int courseType) {
		this.courseType = courseType;
	}


	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}


	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseCover() {
		return courseCover;
	}

	public void setCourseCover(String courseCover) {
		this.courseCover = courseCover;
	}

	public List<QuizInfo> getQuizzes() {
		return quizzes;
	}


	public void setQuizzes(List<QuizInfo> quizzes) {
		this.quizzes = quizzes;
	}

}
