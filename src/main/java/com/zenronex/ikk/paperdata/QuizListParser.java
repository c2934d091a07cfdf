/*
 * Turns the quiz-list JSON into a MyQuizContainer of courses, each holding its quizzes. It also
 * raises quiz status from two sources: the FinishedQuiz ids in the response and a status map
 * supplied by the caller. finishedQuizIds is instance state that each parseQuizList call replaces,
 * and parseQuiz reads it. On an instance where parseQuizList has not run, only the status map
 * applies.
 */
package com.zenronex.ikk.paperdata;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.bean.quiz.MyQuizContainer;
import com.zenronex.ikk.bean.quiz.QuizCourse;
import com.zenronex.ikk.bean.quiz.QuizInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuizListParser {
	private Map<Long, Byte> quizStatusMap;
	/**
	 * Null until parseQuizList runs, and stays null when FinishedQuiz is an empty array.
	 */
	private ArrayList<Long> finishedQuizIds;

	public QuizListParser(Map<Long, Byte> quizStatusMap) {
		this.quizStatusMap = quizStatusMap;
	}

	public MyQuizContainer parseQuizList(String resp) {
		MyQuizContainer container = new MyQuizContainer();
		JSONObject jsonObj = JSON.parseObject(resp);
		container.totalPage = jsonObj.getIntValue("TotalPage");
		// Expects FinishedQuiz, and CourseList with its DataList, to be present; the ids must be
		// set before courses are parsed so parseQuiz can use them.
		finishedQuizIds = parseFinishedIds(jsonObj.getJSONArray("FinishedQuiz"));
		List<QuizCourse> courseInfo = parseCourses(jsonObj.getJSONObject(
				"CourseList").getJSONArray("DataList"));
		container.quizCourses = courseInfo;
		return container;
	}

	private ArrayList<Long> parseFinishedIds(JSONArray jArray) {
		ArrayList<Long> ids = null;
		// Returns null rather than an empty list for an empty array; each element's text is parsed
		// as a Long.
		for (int i = 0; i < jArray.size(); i++) {
			if (ids == null) {
				ids = new ArrayList<Long>();
			}
			ids.add(Long.valueOf(jArray.get(i).toString()));
		}
		return ids;
	}

	private List<QuizCourse> parseCourses(JSONArray jCourses) {
		List<QuizCourse> courseList = new ArrayList<QuizCourse>();
		for (int i = 0; i < jCourses.size(); i++) {
			JSONObject jCourse = jCourses.getJSONObject(i);
			QuizCourse qcourse = new QuizCourse();
			qcourse.setCourseId(jCourse.getLongValue("CourseID"));
			qcourse.setClassId(jCourse.getLongValue("SID"));
			qcourse.setCourseName(jCourse.getString("CourseName"));
			qcourse.setCourseCover(jCourse.getString("PhotoURL"));
			qcourse.setCourseType(jCourse.getIntValue("UnfinishedQuizCnt"));
			qcourse.setQuizzes(parseQuizzes(jCourse.getJSONObject("QuizList")
					.getJSONArray("DataList")));
			courseList.add(qcourse);
		}
		return courseList;
	}

	public List<QuizInfo> parseQuizzes(JSONArray jQuizList) {
		List<QuizInfo> quizList = new ArrayList<QuizInfo>();

		for (int i = 0; jQuizList != null && i < jQuizList.size(); i++) {
			JSONObject jObject = jQuizList.getJSONObject(i);
			// Entries with a missing or empty QID are skipped.
			if (TextUtils.isEmpty(jObject.getString("QID")))
				continue;
			QuizInfo quiz = this.parseQuiz(jObject);
			quizList.add(quiz);
		}

		return quizList;
	}

	public QuizInfo parseQuiz(JSONObject j) {
		QuizInfo quiz = new QuizInfo();
		quiz.setQID(j.getLongValue("QID"));
		quiz.setSID(j.getLongValue("SID"));
		quiz.setUID(j.getLongValue("UID"));
		quiz.setCourseID(j.getLongValue("CourseID"));
		quiz.setCID(j.getLongValue("CID"));
		quiz.setName(j.getString("Name"));
		quiz.setQuizStatus(j.getByteValue("Finished"));
		quiz.setStudentNumber(j.getIntValue("StudentNumber"));
		quiz.setCreateTime(j.getLongValue("CreateTime"));
		quiz.setAssociateClass(j.getString("AssociateClass"));

		// 已完成的试卷状态为3,本地有记录且未完成的置为2
		if (quiz.getQuizStatus() != 3) {
			// Example: quiz 42 arrives with Finished 1. It becomes 3 if 42 is in FinishedQuiz,
			// becomes 2 if the local map holds 42 with any value but 3, and otherwise stays 1.
			if (finishedQuizIds != null && finishedQuizIds.contains(quiz.getQID())) {
				quiz.setQuizStatus((byte) 3);
			} else if (quizStatusMap != null && quizStatusMap.containsKey(quiz.getQID())
					&& quizStatusMap.get(quiz.getQID()) != 3) {
				quiz.setQuizStatus((byte) 2);
			}
		}

		return quiz;
	}
}
