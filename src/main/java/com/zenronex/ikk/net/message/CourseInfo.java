/*
 * Holds one course as received: identifiers, status bytes, counters, pricing, timing, display
 * text, study state and an optional class list. Setters store values as given, except the two time
 * setters, which store Long.MAX_VALUE when given zero. getCourseClassCount reads through the
 * attached class list and falls back to zero when none is set. toString writes every field for
 * logging.
 */
package com.zenronex.ikk.net.message;

public class CourseInfo {

	/**
	 * courseId and schoolId can be read back; the type and status fields below have setters only.
	 */
	private long courseId;
	private long schoolId;

	private long type;
	private byte courseType;
	private byte courseStatus;
	private byte saleStatus;
	private int studentNumber;
	private int trialNumber;
	private int appraiseGoodCount;
	private int appraiseMiddleCount;
	private int appraiseBadCount;
	private int courseInfoVer;
	private int classListVer;
	private int classHour;
	private int cost;
	/**
	 * Stays 0 until setExpiryTimeStamp is called. Only the setter maps 0 to Long.MAX_VALUE, so an
	 * object never given an expiry reports 0, not that maximum.
	 */
	private long expiryTimeStamp;
	/**
	 * Follows the same rule as expiryTimeStamp: it is 0 before the setter runs, and Long.MAX_VALUE
	 * after the setter is given 0.
	 */
	private long payEndTime;
	private int assureTimeLength;
	private int payStudentLimit;
	private int liveStudentLimit;
	private String schoolName;
	private String masterName;
	private String courseName;
	private String photoURL;
	private String brief;
	private int updateTime;
	private String courseware;
	private int lastStudyTime;
	private int createTime;
	private byte isTrail;
	private byte studyStatus;
	private byte studyPriority;
	private byte studyGroup;
	private int sortOrder;
	/**
	 * Null until setCourseClassList is called, and it can be set back to null; getCourseClassCount
	 * checks for that.
	 */
	private CourseClassList courseClassList;

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setCourseType(byte courseType) {
		this.courseType = courseType;
	}

	public void setCourseStatus(byte courseStatus) {
		this.courseStatus = courseStatus;
	}

	public void setSaleStatus(byte saleStatus) {
		this.saleStatus = saleStatus;
	}

	public int getStudentNumber() {
		return studentNumber;
	}

	public void setStudentNumber(int studentNumber) {
		this.studentNumber = studentNumber;
	}

	public void setTrialNumber(int trialNumber) {
		this.trialNumber = trialNumber;
	}

	public void setAppraiseGoodCount(int appraiseGoodCount) {
		this.appraiseGoodCount = appraiseGoodCount;
	}

	public void setAppraiseMiddleCount(int appraiseMiddleCount) {
		this.appraiseMiddleCount = appraiseMiddleCount;
	}

	public void setAppraiseBadCount(int appraiseBadCount) {
		this.appraiseBadCount = appraiseBadCount;
	}

	public void setCourseInfoVer(int courseInfoVer) {
		this.courseInfoVer = courseInfoVer;
	}

	public void setClassListVer(int classListVer) {
		this.classListVer = classListVer;
	}

	public void setClassHour(int classHour) {
		this.classHour = classHour;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public long getExpiryTimeStamp() {
		return expiryTimeStamp;
	}

	/**
	 * Zero is stored as Long.MAX_VALUE, so a comparison of any real time against the expiry finds
	 * it not yet reached. For example, an input of 0 reads back as 9223372036854775807, while 1500
	 * reads back as 1500.
	 */
	public void setExpiryTimeStamp(long expiryTimeStamp) {
		if (expiryTimeStamp == 0) {
			this.expiryTimeStamp = Long.MAX_VALUE;
		} else {
			this.expiryTimeStamp = expiryTimeStamp;
		}
	}

	/**
	 * Applies the same zero-to-Long.MAX_VALUE mapping as setExpiryTimeStamp. There is no getter,
	 * so the stored value is seen only through toString.
	 */
	public void setPayEndTime(long payEndTime) {
		if (payEndTime == 0) {
			this.payEndTime = Long.MAX_VALUE;
		} else {
			this.payEndTime = payEndTime;
		}
	}

	public void setAssureTimeLength(int assureTimeLength) {
		this.assureTimeLength = assureTimeLength;
	}

	public void setPayStudentLimit(int payStudentLimit) {
		this.payStudentLimit = payStudentLimit;
	}

	public void setLiveStudentLimit(int liveStudentLimit) {
		this.liveStudentLimit = liveStudentLimit;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}

	public String getMasterName() {
		return masterName;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public void setCourseware(String courseware) {
		this.courseware = courseware;
	}

	public void setLastStudyTime(int lastStudyTime) {
		this.lastStudyTime = lastStudyTime;
	}


	public byte getIsTrail() {
		return isTrail;
	}

	public void setIsTrail(byte isTrail) {
		this.isTrail = isTrail;
	}

	public byte getStudyStatus() {
		return studyStatus;
	}

	public void setStudyStatus(byte studyStatus) {
		this.studyStatus = studyStatus;
	}

	public void setStudyPriority(byte studyPriority) {
		this.studyPriority = studyPriority;
	}

	public void setStudyGroup(byte studyGroup) {
		this.studyGroup = studyGroup;
	}

	public byte getStudyGroup() {
		return studyGroup;
	}

	public CourseClassList getCourseClassList() {
		return courseClassList;
	}

	public void setCourseClassList(CourseClassList courseClassList) {
		this.courseClassList = courseClassList;
	}

	/**
	 * Returns 0 when no class list is attached, rather than throwing. Otherwise it returns
	 * whatever getClassNum reports for the attached list.
	 */
	public int getCourseClassCount() {
		if (null == getCourseClassList()) {
			return 0;
		}
		return getCourseClassList().getClassNum();
	}

	@Override
	public String toString() {
		// Builds the text from the fields directly. The two time fields show Long.MAX_VALUE where
		// zero was set, and a null class list prints as "null" through string concatenation. The
		// label and keys are literal text and do not follow the class or field names.
		return "SCourseInfo [courseID=" + courseId + ", sid=" + schoolId + ", type=" + type + ", courseType="
				+ courseType + ", " + "courseStatus=" + courseStatus + ", saleStatus=" + saleStatus
				+ ", studentNumber=" + studentNumber + ", trialNumber=" + trialNumber + ", appraiseGoodCount="
				+ appraiseGoodCount + ", appraiseMiddleCount=" + appraiseMiddleCount + ", appraiseBadCount="
				+ appraiseBadCount + ", courseInfoVer=" + courseInfoVer + ", classListVer=" + classListVer
				+ ", classHour=" + classHour + ", cost=" + cost + ", expiryTimeStamp=" + expiryTimeStamp
				+ ", payEndTime=" + payEndTime + ", assureTimeLength=" + assureTimeLength + ", payStudentLimit="
				+ payStudentLimit + ", liveStudentLimit=" + liveStudentLimit + ", schoolName=" + schoolName
				+ ", masterName=" + masterName + ", courseName=" + courseName + ", photoURL=" + photoURL + ", brief="
				+ brief + ", updateTime=" + updateTime + ", courseware=" + courseware + ", lastStudyTime="
				+ lastStudyTime + ", createTime=" + createTime + ", isTrail=" + isTrail + ", studyStatus="
				+ studyStatus + ", studyPriority=" + studyPriority + ", studyGroup=" + studyGroup
				+ ", courseClassList=" + courseClassList + "]";
	}

    /**
     * Stored as given; nothing in this class reads it, and toString leaves it out.
     */
    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
