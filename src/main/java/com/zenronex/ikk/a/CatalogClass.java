package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录中的一节：type类型（1直播，2录播），liveState直播状态（4正在直播，5已取消），replay回放状态，
 * startTime开课时间（秒），learnable是否已购可学（1），length时长（秒）。
 */
public class CatalogClass {
	int cid;
	int type;
	int liveState;
	int replay;
	long startTime;
	String name;
	List<ClassVideo> videos = new ArrayList<ClassVideo>();
	int learnable;
	long length;

	public CatalogClass(int cid, int type, int liveState, int replay, long startTime, String name, int learnable, long length) {
		this.cid = cid;
		this.type = type;
		this.liveState = liveState;
		this.replay = replay;
		this.startTime = startTime;
		this.name = name;
		this.learnable = learnable;
		this.length = length;
	}

	public int getCid() {
		return cid;
	}

	public int getType() {
		return type;
	}

	public int getLiveState() {
		return liveState;
	}

	public int getReplay() {
		return replay;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getName() {
		return name;
	}

	public List<ClassVideo> getVideos() {
		return videos;
	}

	public int getLearnable() {
		return learnable;
	}

	public long getLength() {
		return length;
	}
}
