package com.zenronex.ikk.bean.qa;

import com.zenronex.ikk.bean.playback.Course2;
import com.zenronex.ikk.bean.playback.Lecture;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答接口返回的问题，由 QuestionParser 填写；页面通过 Course2 读取。
 */
public class QuestionItem extends Course2 {

	private long cid;
	private int askCount;
	private int platform;
	private boolean teacherAnswered;

	public void setUid(long uid) {
		courseId = uid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setCourseId(long courseId) {
		updateTime = courseId;
	}

	public void setQid(long qid) {
		endTime = qid;
	}

	public void setSid(long sid) {
		duration = sid;
	}

	public void setAskCount(int askCount) {
		this.askCount = askCount;
	}

	public void setAnswerCount(int answerCount) {
		level = answerCount;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setCreateTime(long createTime) {
		expireTime = createTime;
	}

	public void setQuestion(String question) {
		title = question;
	}

	public void setNickName(String nickName) {
		description = nickName;
	}

	public void setCourseName(String courseName) {
		coverUrl = courseName;
	}

	public void setTeacherAnswered(boolean teacherAnswered) {
		this.teacherAnswered = teacherAnswered;
	}

	public void setAvatar(String avatar) {
		author = avatar;
	}

	public void setAnswerList(List<AnswerItem> answerList) {
		lectures = new ArrayList<Lecture>(answerList);
	}
}
