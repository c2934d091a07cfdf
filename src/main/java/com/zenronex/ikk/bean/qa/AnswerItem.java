package com.zenronex.ikk.bean.qa;

import com.zenronex.ikk.bean.playback.Lecture;

/**
 * 问答接口返回的一条回答，由 QuestionParser 填写；问题详情页通过 Lecture 读取。
 */
public class AnswerItem extends Lecture {

	private int platform;

	public void setUid(long uid) {
		id = uid;
	}

	public void setTeacher(boolean teacher) {
		enabled = teacher;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setThanks(int thanks) {
		pageSize = thanks;
	}

	public void setAnswer(String answer) {
		name = answer;
	}

	public void setCreateTime(long createTime) {
		lengthMillis = createTime;
	}

	public void setNickName(String nickName) {
		url = nickName;
	}

	public void setAvatar(String avatar) {
		thumbnail = avatar;
	}
}
