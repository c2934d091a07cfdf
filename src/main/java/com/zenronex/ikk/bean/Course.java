/*
 * Serializable record describing one course: sale and pricing fields, appraisal counts, version
 * numbers, timing values and nested lists of Lesson, QuizInfo and CoursewareInfo entries. Every
 * field is reached through a plain getter and setter with no checks or derived values, so the code
 * that fills the object must keep related fields consistent. steplist and coursewareList start as
 * empty ArrayLists, while quizList starts null. The setters keep the caller's list reference
 * rather than copying it.
 */
package com.zenronex.ikk.bean;

import com.zenronex.ikk.bean.quiz.QuizInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Course implements Serializable {
	/**
	 * Java serialization checks this against the value recorded in a stream; leaving it at 1 keeps
	 * earlier serialized courses readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private long sid;
	private long courseid;
	private String type;
	private int status;
	private int salestatus;
	private int studentnumber;
	private int trialnumber;
	/**
	 * The good, middle and bad counts are stored separately from totalAppraise. Nothing here keeps
	 * the total equal to their sum; counts of 3, 1 and 1 do not set it to 5.
	 */
	private int appraisegoodcount;
	private int appraisemiddlecount;
	private int appraisebadcount;
	private int courseinfover;
	private int classlistver;
	private int classhour;
	/**
	 * cost is an int here, while BoutiqueAppInfo keeps its costs as floats; no conversion between
	 * them is defined.
	 */
	private int cost;
	private long expirytime;
	private boolean isprelect;
	private long payendtime;
	private long assuretimelength;
	private int paystudentlimit;
	private int livestudentlimit;
	private String coursename;
	private String brief;
	private String keywords;
	private String courseware;
	private long createtime;
	private int classnumber;
	private String schoolname;
	private int clienttype;
	private int sort;
	/**
	 * Because the whole object graph is serialized, every non-null element in this list and the
	 * other two lists must itself be Serializable, or writing the course fails with
	 * NotSerializableException.
	 */
	private List<Lesson> steplist = new ArrayList<Lesson>();
	/**
	 * Stored as an int rather than a boolean, like isCollect and isVote; the accessors pass the
	 * number through unchanged.
	 */
	private int isbought;
	private long PrelectStartTime;
	private int isCollect;
	/**
	 * Unlike the other two lists this one has no initializer, so getQuizList returns null until
	 * setQuizList is called.
	 */
	private List<QuizInfo> quizList;
	private String photourl;
	private String linkUrl;
	private int totalAppraise;
	private int pattern;
	private boolean isTrial;
	private int isVote;
	/**
	 * Initialized empty like steplist, so getCoursewareList returns a non-null list until a setter
	 * passes null.
	 */
	private List<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();

	public List<CoursewareInfo> getCoursewareList() {
		return coursewareList;
	}

	public void setCoursewareList(List<CoursewareInfo> coursewareList) {
		this.coursewareList = coursewareList;
	}

	public int getTotalAppraise() {
		return totalAppraise;
	}

	public void setTotalAppraise(int totalAppraise) {
		this.totalAppraise = totalAppraise;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public long getCourseid() {
		return courseid;
	}

	public void setCourseid(long courseid) {
		this.courseid = courseid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSalestatus() {
		return salestatus;
	}

	public void setSalestatus(int salestatus) {
		this.salestatus = salestatus;
	}

	public int getStudentnumber() {
		return studentnumber;
	}

	public void setStudentnumber(int studentnumber) {
		this.studentnumber = studentnumber;
	}

	public int getTrialnumber() {
		return trialnumber;
	}

	public void setTrialnumber(int trialnumber) {
		this.trialnumber = trialnumber;
	}

	public int getAppraisegoodcount() {
		return appraisegoodcount;
	}

	public void setAppraisegoodcount(int appraisegoodcount) {
		this.appraisegoodcount = appraisegoodcount;
	}

	public int getAppraisemiddlecount() {
		return appraisemiddlecount;
	}

	public void setAppraisemiddlecount(int appraisemiddlecount) {
		this.appraisemiddlecount = appraisemiddlecount;
	}

	public int getAppraisebadcount() {
		return appraisebadcount;
	}

	public void setAppraisebadcount(int appraisebadcount) {
		this.appraisebadcount = appraisebadcount;
	}

	public int getCourseinfover() {
		return courseinfover;
	}

	public void setCourseinfover(int courseinfover) {
		this.courseinfover = courseinfover;
	}

	public int getClasslistver() {
		return classlistver;
	}

	public void setClasslistver(int classlistver) {
		this.classlistver = classlistver;
	}

	public int getClasshour() {
		return classhour;
	}

	public void setClasshour(int classhour) {
		this.classhour = classhour;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public long getExpirytime() {
		return expirytime;
	}

	public void setExpirytime(long expirytime) {
		this.expirytime = expirytime;
	}

	/**
	 * Under JavaBeans naming this boolean accessor pair forms a property called isprelect, which
	 * matches the field name.
	 */
	public boolean isIsprelect() {
		return isprelect;
	}

	public void setIsprelect(boolean isprelect) {
		this.isprelect = isprelect;
	}

	public long getPayendtime() {
		return payendtime;
	}

	public void setPayendtime(long payendtime) {
		this.payendtime = payendtime;
	}

	public long getAssuretimelength() {
		return assuretimelength;
	}

	public void setAssuretimelength(long assuretimelength) {
		this.assuretimelength = assuretimelength;
	}

	public int getPaystudentlimit() {
		return paystudentlimit;
	}

	public void setPaystudentlimit(int paystudentlimit) {
		this.paystudentlimit = paystudentlimit;
	}

	public int getLivestudentlimit() {
		return livestudentlimit;
	}

	public void setLivestudentlimit(int livestudentlimit) {
		this.livestudentlimit = livestudentlimit;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getCourseware() {
		return courseware;
	}

	public void setCourseware(String courseware) {
		this.courseware = courseware;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getClassnumber() {
		return classnumber;
	}

	public void setClassnumber(int classnumber) {
		this.classnumber = classnumber;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public int getClienttype() {
		return clienttype;
	}

	public void setClienttype(int clienttype) {
		this.clienttype = clienttype;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public List<Lesson> getSteplist() {
		return steplist;
	}

	/**
	 * Stores the reference as given, so passing null makes getSteplist return null instead of a
	 * list.
	 */
	public void setSteplist(List<Lesson> steplist) {
		this.steplist = steplist;
	}

	public int getIsbought() {
		return isbought;
	}

	public void setIsbought(int isbought) {
		this.isbought = isbought;
	}

	public long getPrelectStartTime() {
		return PrelectStartTime;
	}

	/**
	 * The field begins with a capital P, so the lowercase parameter does not shadow it and the
	 * assignment needs no this prefix.
	 */
	public void setPrelectStartTime(long prelectStartTime) {
		PrelectStartTime = prelectStartTime;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public List<QuizInfo> getQuizList() {
		return quizList;
	}

	public void setQuizList(List<QuizInfo> list) {
		this.quizList = list;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getPattern() {
		return pattern;
	}

	public void setPattern(int pattern) {
		this.pattern = pattern;
	}

	public int getIsVote() {
		return isVote;
	}

	public void setIsVote(int isVote) {
		this.isVote = isVote;
	}

	/**
	 * JavaBeans naming turns isTrial and setTrial into a property called trial, not isTrial, which
	 * matters for any bean-based mapping of this class.
	 */
	public boolean isTrial() {
		return isTrial;
	}

	public void setTrial(boolean isTrial) {
		this.isTrial = isTrial;
	}


}
