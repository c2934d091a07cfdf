package com.zenronex.ikk.bean;

import java.io.Serializable;

/** 课件：标题、下载地址、扩展名和文件大小（字节） */
public class CoursewareInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String fileUrl;
	private String extension;
	private Integer fileSize;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public long getFileSize() {
		return fileSize == null ? 0 : fileSize;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}
}
