/*
 * Maps question-and-answer JSON onto QuestionItem beans, each carrying the AnswerItem list built
 * from its AnswerList array. Numeric fields default to 0 when absent, and the TeacherAnswered and
 * IsTeacher integer flags become booleans.
 */
package com.zenronex.ikk.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.bean.playback.Course2;
import com.zenronex.ikk.bean.qa.AnswerItem;
import com.zenronex.ikk.bean.qa.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class QuestionParser {
	public static List<Course2> parseList(JSONArray jsonArray) {
		List<Course2> list = new ArrayList<Course2>();
		for (int i = 0; i < jsonArray.size(); i++) {
			list.add(parse(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static QuestionItem parse(JSONObject item) {
		// A null object gives a null item instead of an empty one.
		if (item == null)
			return null;
		QuestionItem question = new QuestionItem();
		question.setUid(item.getLongValue("UID"));
		question.setCid(item.getLongValue("CID"));
		question.setCourseId(item.getLongValue("CourseID"));
		question.setQid(item.getLongValue("QID"));
		question.setSid(item.getLongValue("SID"));
		question.setAskCount(item.getIntValue("Asks"));
		question.setAnswerCount(item.getIntValue("Answers"));
		question.setPlatform(item.getIntValue("Platform"));
		question.setCreateTime(item.getLongValue("CreateTime"));
		question.setQuestion(item.getString("Question"));
		question.setNickName(item.getString("NickName"));
		question.setCourseName(item.getString("CourseName"));
		// Any nonzero value counts as true; for example, 2 gives true and 0 gives false.
		question.setTeacherAnswered(item.getIntValue("TeacherAnswered") != 0);
		question.setAvatar(item.getString("Avatar"));
		JSONArray jsonArray = item.getJSONArray("AnswerList");
		// Without an AnswerList, setAnswerList is not called, so the item keeps whatever answer
		// list it had when created.
		if (jsonArray != null) {
			question.setAnswerList(parseAnswerList(jsonArray));
		}
		return question;
	}

	private static List<AnswerItem> parseAnswerList(JSONArray jsonArray) {
		List<AnswerItem> list = new ArrayList<AnswerItem>();
		for (int i = 0; i < jsonArray.size(); i++) {
			list.add(parseAnswer(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	private static AnswerItem parseAnswer(JSONObject jsonObject) {
		AnswerItem answer = new AnswerItem();
		answer.setUid(jsonObject.getLongValue("UID"));
		// Any nonzero IsTeacher marks the answer as from a teacher.
		answer.setTeacher(jsonObject.getIntValue("IsTeacher") != 0);
		answer.setPlatform(jsonObject.getIntValue("Platform"));
		answer.setThanks(jsonObject.getIntValue("Thanks"));
		answer.setAnswer(jsonObject.getString("Answer"));
		answer.setCreateTime(jsonObject.getLongValue("CreateTime"));
		answer.setNickName(jsonObject.getString("NickName"));
		answer.setAvatar(jsonObject.getString("Avatar"));
		return answer;
	}

}
