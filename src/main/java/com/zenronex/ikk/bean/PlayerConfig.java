package com.zenronex.ikk.bean;

/**
 * 课程评价列表的一条（CourseVoteFragment按这些名称存取）。
 */
public class PlayerConfig {
	private int codecType;
	private String host;
	private int port;
	private int maxRetries;
	private int timeout;
	private String token;
	private long startOffset;
	private long endOffset;
	private String cdnUrl;
	private long fileSize;
	private long duration;
	private int sampleRate;
	private String format;
	private long bitrate;
	private long lastModified;
	private String title;
	private String description;

	public void setCodecType(int codecType) {
		this.codecType = codecType;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	public void setCdnUrl(String cdnUrl) {
		this.cdnUrl = cdnUrl;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
