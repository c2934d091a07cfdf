package com.zenronex.ikk.bean;

/**
 * 服务器对登录的答复，ProtocolParser.parseAccountInfo按包中的顺序填写，登录流程以另一组名称读取：
 * cardId即答复码version（0为成功），remainingLessons即用户号startTime，activationCode即标题，
 * 其后activationTime、validDays、remainingSeconds、initState依次即duration、status、position、endTime。
 */
public class LearnRecord {
	private int version;
	private long startTime;
	private String title;
	private long duration;
	private int status;
	private long position;
	private long endTime;

	public int getVersion() {
		return version;
	}

	public void setCardId(int code) {
		this.version = code;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setRemainingLessons(long uid) {
		this.startTime = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setActivationCode(String title) {
		this.title = title;
	}

	public long getDuration() {
		return duration;
	}

	public void setActivationTime(long duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setValidDays(int status) {
		this.status = status;
	}

	public long getPosition() {
		return position;
	}

	public void setRemainingSeconds(long position) {
		this.position = position;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setInitState(int endTime) {
		this.endTime = endTime;
	}
}
