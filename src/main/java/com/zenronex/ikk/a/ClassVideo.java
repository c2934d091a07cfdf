package com.zenronex.ikk.a;

/**
 * 课时的一段视频：name为视频名（本地文件名）；观看进度position为当前位置，endPosition为看完时的位置，
 * watchState为观看状态（1看完）。url为在线播放地址。
 */
public class ClassVideo {
	private String name;
	private long position;
	private long endPosition;
	private int watchState;
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setEndPosition(long position) {
		this.endPosition = position;
	}

	public void setWatchState(int state) {
		this.watchState = state;
	}

	public long getPosition() {
		return position;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public int getWatchState() {
		return watchState;
	}
}
