/*
 * Plain holder for a timestamp, a width and height, and a status byte, each of which can be read
 * and written.
 */
package com.zenronex.ikk.net.message;

public class DisplayState {

	private long timestamp;
	private short width;
	private short height;
	/**
	 * Starts at -1 rather than 0, so a fresh object reports -1 until setStatus is called.
	 */
	private byte status = -1;
	
	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public void setHeight(short height) {
		this.height = height;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public short getWidth() {
		return width;
	}
	
	public short getHeight() {
		return height;
	}
}
