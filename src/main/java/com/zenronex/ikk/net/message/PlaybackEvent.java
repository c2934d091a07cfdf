/*
 * Records one playback event as a start time, an end time, a position and a type byte; only the
 * type has a getter.
 */
package com.zenronex.ikk.net.message;

/**
 *  回放录制事件
 *
 */
public class PlaybackEvent {

	private long startTime;
	private long endTime;
	private long position;
	private byte type;

	public PlaybackEvent() {
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}
}
