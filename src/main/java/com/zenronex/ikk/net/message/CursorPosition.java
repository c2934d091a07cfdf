/*
 * Carries one cursor update: a sender id, a send time, a cursor type, the width and height of the
 * background, and the cursor's x and y. Values are stored as given, and only the background size
 * and the coordinates have getters.
 */
package com.zenronex.ikk.net.message;

/**
 *  鼠标位置
 *
 */
public class CursorPosition {

	private long cid;
	private int sendTime;
	private byte cursorType;
	private short backgroundWidth;
	private short backgroundHeight;
	private short cursorX;
	private short cursorY;
	
	public void setCid(long cid) {
		this.cid = cid;
	}
	
	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}
	
	public void setCursorType(byte cursorType) {
		this.cursorType = cursorType;
	}
	
	public short getBackgroundWidth() {
		return backgroundWidth;
	}

	public void setBackgroundWidth(short backgroundWidth) {
		this.backgroundWidth = backgroundWidth;
	}

	public short getBackgroundHeight() {
		return backgroundHeight;
	}

	public void setBackgroundHeight(short backgroundHeight) {
		this.backgroundHeight = backgroundHeight;
	}

	public short getCursorX() {
		return cursorX;
	}
	
	public void setCursorX(short cursorX) {
		this.cursorX = cursorX;
	}
	
	public short getCursorY() {
		return cursorY;
	}
	
	public void setCursorY(short cursorY) {
		this.cursorY = cursorY;
	}
	
	@Override
	public String toString() {
		// The label and keys are literal text and do not track the field names, so renaming a
		// field leaves this output unchanged.
		return "MRCursorPos [cid=" + cid + ", sendTime=" + sendTime + ", cursorType=" + cursorType
				+ ", backgroudWidth=" + backgroundWidth + ", backgroudHeight=" + backgroundHeight + ", cursorX="
				+ cursorX + ", cursorY=" + cursorY + "]";
	}
}
