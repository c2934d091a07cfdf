package com.zenronex.ikk.net.message;

/**
 *  心跳
 *
 */
public class Heartbeat {

	/**
	 * Stored as given. No ordering or gap check is made on sequence.
	 */
	private long timestamp;
	private int  sequence;

	public Heartbeat() {
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}	
}
