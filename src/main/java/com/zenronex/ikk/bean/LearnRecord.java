package com.zenronex.ikk.bean;

/**
 * 服务器对登录的答复，ProtocolParser.parseAccountInfo按包中的顺序填写：答复码resultCode（0为成功）、
 * 用户号userId、用户名userName，其后duration、status、position、endTime。
 */
public class LearnRecord {
	private int resultCode;
	private long userId;
	private String userName;
	private long duration;
	private int status;
	private long position;
	private long endTime;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int code) {
		this.resultCode = code;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long uid) {
		this.userId = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
}
