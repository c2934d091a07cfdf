/*
 * Records one classroom step as a resource ID, block index, state byte and time, all filled
 * through setters; only state and time are read back here.
 */
package com.zenronex.ikk.net.message;

/**
 * 教室步骤
 * 
 */
public class StepRecord {

	private long id;// 资源号

	private int index;// 块索引

	private byte state;// 状态

	private long time;// 时间

	public void setId(long id) {
		this.id = id;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
