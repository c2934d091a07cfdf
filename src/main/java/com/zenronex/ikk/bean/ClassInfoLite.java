/*
 * Light class record whose download fields start at fixed defaults: state WAIT, speed text
 * "0.0KB/S", progress 1, flag 0, an empty note, an empty video list and watchState -1.
 */
package com.zenronex.ikk.bean;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoLite {

	private int sid;

	private int courseId;

	private String courseName;

	private int childCount;

	private int classId;

	private String vid;

	private String stepName;

	private String className;

	private DownloadState state = DownloadState.WAIT;

	private String speed = "0.0KB/S";

	private byte progress = 1;

	private int flag = 0;

	private String note = "";

	private List<VideoInfo> videos = new ArrayList<VideoInfo>();

	private int watchState = -1;

	/**
	 * Prints only identifiers and names, leaving out download state, speed, progress and videos.
	 */
	@Override
	public String toString() {
		return "ClassInfoLite [sid=" + sid + ", courseID=" + courseId
				+ ", courseName=" + courseName + ", childCount=" + childCount
				+ ", classID=" + classId + ", vid=" + vid + ", stepName="
				+ stepName + ", className=" + className + "]";
	}

}
