package com.zenronex.ikk.net.message;

/**
 *  文件数据
 *  
 */
public class FileMetadata {

	private long createdAt;
	private long expiresAt;
	private long modifiedAt;
	private String label;
	private short code;
	/**
	 * Stored by reference, with no copy, and may be null until setData is called.
	 */
	private short[] data;
	
	/**
	 * Starts at 1, not 0, when no version is set.
	 */
	private int version=1;
	
    public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public void setCode(short code) {
		this.code = code;
	}
	
	public short[] getData() {
		return data;
	}

	public void setData(short[] data) {
		this.data = data;
	}
}
