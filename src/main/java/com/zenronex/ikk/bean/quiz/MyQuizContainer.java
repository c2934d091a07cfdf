/*
 * Holds one page-counted result of quizzes grouped by course: the total page count, the number of
 * unfinished quizzes, and the list of courses, each of which carries its own quizzes.
 */
package com.zenronex.ikk.bean.quiz;

import java.util.List;

/**
 * <p>Description: 我的短考容器</p>
 */
public class MyQuizContainer {
	
	public int totalPage;
	public int unfinishedQuizCount;
	public List<QuizCourse> quizCourses;
	
	public MyQuizContainer(){
		
		// quizCourses stays null until a caller assigns the public field, so code reading
		// getQuizCourses must handle null.
		quizCourses = null;
	}
	
	
	public int getTotalPage()
	{
		return totalPage;
	}


	public int getUnfinishedQuizCount()
	{
		return unfinishedQuizCount;
	}


	public List<QuizCourse> getQuizCourses()
	{
		return quizCourses;
	}


	@Override
	public String toString()
	{
		return "MyQuizContainer [totalPage=" + totalPage + ", unfinishedQuizCount=" + unfinishedQuizCount
				+ ", quizCourses=" + quizCourses + ", getTotalPage()=" + getTotalPage() + ", getUnfinishedQuizCount()="
				+ getUnfinishedQuizCount() + ", getQuizCourses()=" + getQuizCourses() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}


}
