/*
 * Holds metadata for a file: three timestamps, an IP address string, a count, a short array and a
 * result code.
 */
package com.zenronex.ikk.net.message;

/**
 *  文件数据
 *  
 */
public class FileMetadata {

	private long createdAt;
	private long expiresAt;
	private long modifiedAt;
	private String ipAddress;
	/**
	 * Set separately from data, and nothing here ties it to data.length. The array is stored and
	 * returned by reference, so a change made through either side is seen by both.
	 */
	private short count;
	private short[] data;
	
	/**
	 * Starts at 1, not 0, when no result code is set.
	 */
	private int resultCode=1;
	
    public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public void setModifiedAt(long modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public short getCount() {
		return count;
	}

	public void setCount(short count) {
		this.count = count;
	}
	
	public short[] getData() {
		return data;
	}

	public void setData(short[] data) {
		this.data = data;
	}
}
