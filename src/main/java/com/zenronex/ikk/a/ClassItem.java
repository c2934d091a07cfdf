package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版的课时条目（课程目录、下载、观看记录共用）。videoType类型（1直播，2录播），timeText时间说明，
 * groupChecked整组勾选，videos视频（ClassVideo），finished已下载字节，total总字节，path章/节路径。
 */
public class ClassItem {
	private String stepName;
	private int videoType;
	private String className;
	private String timeText;
	private boolean checked;
	private int courseId;
	private String courseName;
	private int sid;
	private String imageUrl;
	private DownloadState state = DownloadState.NO_DONE;
	private int cid;
	private int progress;
	private boolean groupChecked;
	private String speed;
	private long finished;
	private long total;
	private List<ClassVideo> videos = new ArrayList<ClassVideo>();
	private long duration;
	private String path;
	private Object row;

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isGroupChecked() {
		return groupChecked;
	}

	public void setGroupChecked(boolean groupChecked) {
		this.groupChecked = groupChecked;
	}

	public String getSpeed() {
		return speed;
	}

	public long getFinished() {
		return finished;
	}

	public long getTotal() {
		return total;
	}

	public List getVideos() {
		return videos;
	}

	public void setVideos(List videos) {
		this.videos = videos;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** 显示本条目的行（下载列表刷新进度时按它找到行） */
	public void setRow(Object row) {
		this.row = row;
	}
}
