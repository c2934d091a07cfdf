/*
 * Serializable record of a single class within a course, combining schedule, teacher and status
 * fields with lists of video, quiz and Title entries. The lists start as empty ArrayLists, so
 * their getters return a non-null list until a setter replaces it. Each setter stores the caller's
 * list itself rather than a copy, so later changes to that list show through. getClassNameForIndex
 * builds a display label from the step index, class index and name, and toString dumps most
 * fields, expanding the lists element by element.
 */
package com.zenronex.ikk.bean;

import com.zenronex.ikk.bean.quiz.QuizInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class ClassInfo implements Serializable {
	/**
	 * Java serialization compares this value with the one recorded in a stream; keeping it at 1
	 * lets data written earlier still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long cid;
	private int classindex;
	private int studytype;
	private int trailflag;
	private int prelectstatus;
	private int videostatus;
	private long prelectstarttime;
	private long prelecttimelength;
	private long teacheruid;
	private int valid;
	private String teachername;
	private String classname;
	private String brief;
	private String videoid;
	private String courseware;
	/**
	 * stepId and stepIndex are independent fields, and only stepIndex appears in the display
	 * label.
	 */
	private int stepId;
	private int stepIndex;
	private int studyLength;
	/**
	 * Starts at 1 rather than 0 and is reached only through getStudyState and setStudyState, whose
	 * names do not match the field.
	 */
	private byte studyProgress = 1;
	private String stepName;

	public int getStudyLength() {
		return studyLength;
	}

	public void setStudyLength(int studyLength) {
		this.studyLength = studyLength;
	}

	public byte getStudyState() {
		return studyProgress;
	}

	public void setStudyState(byte state) {
		this.studyProgress = state;
	}

	public int getStepId() {
		return stepId;
	}

	public void setStepId(int step_id) {
		this.stepId = step_id;
	}

	private long videotimelength;
	/**
	 * Java serialization writes this list along with the object, so every element it holds must be
	 * Serializable; VideoInfo is.
	 */
	private List<VideoInfo> videourl=new ArrayList<VideoInfo>();
	private List<QuizInfo> quizList = new ArrayList<QuizInfo>();
	private long videoSize;
	private List<Title> offLineList = new ArrayList<Title>();

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public int getClassindex() {
		return classindex;
	}

	public void setClassindex(int classindex) {
		this.classindex = classindex;
	}

	public int getStudytype() {
		return studytype;
	}

	public void setStudytype(int studytype) {
		this.studytype = studytype;
	}

	public int getTrailflag() {
		return trailflag;
	}

	public void setTrailflag(int trailflag) {
		this.trailflag = trailflag;
	}

	public int getPrelectstatus() {
		return prelectstatus;
	}

	public void setPrelectstatus(int prelectstatus) {
		this.prelectstatus = prelectstatus;
	}

	public int getVideostatus() {
		return videostatus;
	}

	public void setVideostatus(int videostatus) {
		this.videostatus = videostatus;
	}

	public long getPrelectstarttime() {
		return prelectstarttime;
	}

	public void setPrelectstarttime(long prelectstarttime) {
		this.prelectstarttime = prelectstarttime;
	}

	public long getPrelecttimelength() {
		return prelecttimelength;
	}

	public void setPrelecttimelength(long prelecttimelength) {
		this.prelecttimelength = prelecttimelength;
	}

	public long getTeacheruid() {
		return teacheruid;
	}

	public void setTeacheruid(long teacheruid) {
		this.teacheruid = teacheruid;
	}

	public String getTeachername() {
		return teachername;
	}

	public void setTeachername(String teachername) {
		this.teachername = teachername;
	}

	public String getClassname() {
		return classname;
	}

	/**
	 * Joins step index, class index and name. For stepIndex 2, classindex 5 and classname "Intro"
	 * it returns "2-5 Intro", and a null classname gives "2-5 null".
	 */
	public String getClassNameForIndex() {
		return stepIndex + "-" + classindex + " " + classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String step_name) {
		this.stepName = step_name;
	}

	public List<VideoInfo> getVideourl() {
		return videourl;
	}

	/**
	 * Stores the given reference directly, so passing null makes getVideourl return null instead
	 * of the initial empty list.
	 */
	public void setVideourl(List<VideoInfo> videourl) {
		this.videourl = videourl;
	}

	public String getCourseware() {
		return courseware;
	}

	public void setCourseware(String courseware) {
		this.courseware = courseware;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public long getVideotimelength() {
		return videotimelength;
	}

	public void setVideotimelength(long videotimelength) {
		this.videotimelength = videotimelength;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public List<QuizInfo> getQuizList() {
		return quizList;
	}

	public void setQuizList(List<QuizInfo> quizList) {
		this.quizList = quizList;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

	public List<Title> getOffLineList() {
		return offLineList;
	}

	public void setOffLineList(List<Title> offLineList) {
		this.offLineList = offLineList;
	}

	public int getStepIndex() {
		return stepIndex;
	}

	public void setStepIndex(int stepIndex) {
		this.stepIndex = stepIndex;
	}

	/**
	 * Omits stepId, studyLength, studyProgress and stepName. The three lists are printed through
	 * their own toString, which for VideoInfo expands every field of each element.
	 */
	@Override
	public String toString() {
		return "ClassInfo [cid=" + cid + ", stepIndex=" + stepIndex
				+ ", classindex=" + classindex + ", studytype=" + studytype
				+ ", trailflag=" + trailflag + ", prelectstatus="
				+ prelectstatus + ", videostatus=" + videostatus
				+ ", prelectstarttime=" + prelectstarttime
				+ ", prelecttimelength=" + prelecttimelength
				+ ", videotimelength=" + videotimelength + ", teacheruid="
				+ teacheruid + ", valid=" + valid + ", teachername="
				+ teachername + ", classname=" + classname + ", brief="
				+ brief + ", videoid=" + videoid + ", courseware=" + courseware
				+ ", videourl=" + videourl + ", quizList=" + quizList
				+ ", offLineList=" + offLineList + ", videoSize=" + videoSize
				+ "]";
	}

}
