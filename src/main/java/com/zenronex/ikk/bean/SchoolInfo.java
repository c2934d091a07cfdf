package com.zenronex.ikk.bean;

import java.io.Serializable;

/** 分享页收到的学校：学校号、名称、图片和简介 */
public class SchoolInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long schoolId;
	private String name;
	private String imagePath;
	private String description;

	public long getSchoolId() {
		return schoolId;
	}

	public String getName() {
		return name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getDescription() {
		return description;
	}
}
