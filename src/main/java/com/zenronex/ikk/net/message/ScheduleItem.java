/*
 * Holds one entry of a personal schedule: course, stage and session IDs, names, trial status,
 * trial start time and a flag byte. compareTo orders entries by the trial start time only, so
 * sorting a list of them puts the earliest start first.
 */
package com.zenronex.ikk.net.message;

/**
 * 个人日程表条目
 * 
 *
 */
public class ScheduleItem implements Comparable {

	private long courseId; // 课程号

	private long sessionId; // 阶段号

	private long classId; // 课次号

	private String stepName; // 阶段名称

	private String className; // 课次名称

	private byte prelectResult; // 试听状态

	private int prelectStartTime; // 试听开始时间

	private byte flag;// 特殊标识

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public byte getPrelectResult() {
		return prelectResult;
	}

	public void setPrelectResult(byte prelectResult) {
		this.prelectResult = prelectResult;
	}

	public int getPrelectStartTime() {
		return prelectStartTime;
	}

	public void setPrelectStartTime(int prelectStartTime) {
		this.prelectStartTime = prelectStartTime;
	}

	@Override
	public String toString() {
		return "MyClassScheduleItem [courseID=" + courseId + ", sid="
				+ sessionId + ", cid=" + classId + ", stepName=" + stepName
				+ ", className=" + className + ", prelectResult="
				+ prelectResult + ", prelectStartTime=" + prelectStartTime
				+ "]";
	}

	@Override
	public int compareTo(Object another) {
		ScheduleItem olditem = (ScheduleItem) another;
		// Uses explicit branches instead of subtraction, so no int overflow can flip the sign:
		// start times 100 and 200 give -1. Entries with equal start times return 0 even when their
		// IDs differ, so a sorted set keeps only one of them.
		if (this.prelectStartTime > olditem.getPrelectStartTime()) {
			return 1;
		} else if (this.prelectStartTime < olditem.getPrelectStartTime()) {
			return -1;
		} else {
			return 0;
		}
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

}
