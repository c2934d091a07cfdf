package com.zenronex.ikk.bean.note;

import java.io.Serializable;

/**
 * 课程笔记：所在课时、视频和视频中的时间点（秒）
 */
public class Note implements Serializable {

	private int index;
	private String className;
	private long cid;
	private long noteId;
	private long createTime;
	private long timer;
	private long vid;
	private String note;

	public void setIndex(int index) {
		this.index = index;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}

	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
