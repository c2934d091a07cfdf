/*
 * Tracks one request: its result code, send and receive times, timeout, status and retry count.
 * Only the result code has a getter; the other values are set and kept without checks.
 */
package com.zenronex.ikk.net.message;

/**
 *  请求记录
 *
 */
public class RequestRecord {

	private int resultCode;
	private long sendTime;
	private long receiveTime;
	private long timeout;
	private byte status;
	private int retryCount;
	
	public int getResultCode() {
		return resultCode;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setStatus(byte status) {
		this.status = status;
	}
}
