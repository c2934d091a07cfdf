/*
 * Mutable record of one transfer task, with its URL, local path, checksum string, byte counts,
 * start time and priority set through unchecked setters.
 */
package com.zenronex.ikk.bean;

public class TaskInfo {

	private int type;
	private String name;
	private String path;
	private String md5;
	private String url;
	private long totalBytes;
	/**
	 * Nothing keeps doneBytes at or below totalBytes. A progress fraction such as 512 / 2048 =
	 * 0.25 has to handle a totalBytes of 0, which is the default.
	 */
	private long doneBytes;
	private long startTime;
	private int priority;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getDoneBytes() {
		return doneBytes;
	}

	public void setDoneBytes(long doneBytes) {
		this.doneBytes = doneBytes;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

}
