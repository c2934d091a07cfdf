/*
 * Holds the settings of one recording: three ids, a flag byte, width, height and quality.
 */
package com.zenronex.ikk.net.message;

/**
 *  回放录制信息
 *
 */
public class RecordInfo {

	/**
	 * All fields start at zero.
	 */
	private long sid;
	private long courseId;
	private long cid;
	private byte flag;
	private int   width;
	private int   height;
	private int   quality;
	public RecordInfo() {
	}
	

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Height can be set but has no getter, unlike width and quality, so it is kept in the object
	 * and not read back through this class.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	
}
