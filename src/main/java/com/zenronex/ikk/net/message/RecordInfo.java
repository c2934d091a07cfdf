package com.zenronex.ikk.net.message;

/**
 *  回放录制信息
 *
 */
public class RecordInfo {

	/**
	 * All fields start at zero. Nothing here checks that endTime is not before startTime, or that
	 * duration equals their difference.
	 */
	private long startTime;
	private long endTime;
	private long duration;
	private byte flag;
	private int   width;
	private int   height;
	private int   quality;
	public RecordInfo() {
	}
	

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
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
