/*
 * Carries one study-progress update: class, course, student and user ids, a progress byte and a
 * study length, with toString for logging.
 */
package com.zenronex.ikk.net.message;

/**
 *  学习状态更新
 *
 */
public class StudyProgressUpdate {
	
	private long classId;
	private long courseId;
	private long studentId;
	private long uid;
	/**
	 * Starts at 1, not 0, so a new update reports 1 until setStudyProgress is called.
	 */
	private byte  studyProgress = 1;
	private int   studyLength;

	public StudyProgressUpdate() {
	}
	
	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getStudentId() {
		return studentId;
	}

	public void setStudentId(long studentId) {
		this.studentId = studentId;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public byte getStudyProgress() {
		return studyProgress;
	}

	public void setStudyProgress(byte studyProgress) {
		this.studyProgress = studyProgress;
	}

	public int getStudyLength() {
		return studyLength;
	}

	public void setStudyLength(int studyLength) {
		this.studyLength = studyLength;
	}

	@Override
	public String toString() {
		// The keys are literal text, so courseId prints as "cid" and studentId as "sid"; renaming
		// the fields does not change them.
		return "UserStudyProgressUpdate [classID=" + classId + ", cid=" + courseId + ", sid=" + studentId + ", uid="
				+ uid + ", studyProgress=" + studyProgress + ", studyLength=" + studyLength + "]";
	}
}
