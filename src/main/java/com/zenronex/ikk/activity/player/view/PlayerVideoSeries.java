/*
 * Holds a playlist of VideoInfo items and a cursor into it. Callers set the list and index, then
 * read the current item, step forward or jump to a vid, and any out-of-range position yields null.
 */
package com.zenronex.ikk.activity.player.view;

import com.zenronex.ikk.bean.VideoInfo;

import java.util.List;

/**
 * 视频系列的播放列表
 */
public class PlayerVideoSeries {

	private int selectedIndex = 0;

	private List<VideoInfo> videoInfos;

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public void setVideoInfos(List<VideoInfo> videoInfos) {
		this.videoInfos = videoInfos;
	}

	public VideoInfo getCurrentVideo() {
		if (videoInfos != null) {
			if (selectedIndex >= 0 && selectedIndex < videoInfos.size()) {
				return videoInfos.get(selectedIndex);
			}
		}

		return null;
	}

	public VideoInfo getNextVideo() {
		if (videoInfos != null) {
			// The index advances before the bounds check. At the end (size 3, index 2) it moves to
			// 3 and returns null, and getCurrentVideo then also returns null.
			selectedIndex++;
			if (selectedIndex >= 0 && selectedIndex < videoInfos.size()) {
				return videoInfos.get(selectedIndex);
			}
		}

		return null;
	}

	public VideoInfo selectByVid(long vid) {
		if (videoInfos != null) {
			for (int i = 0; i < videoInfos.size(); i++) {
				VideoInfo video = videoInfos.get(i);
				if (video.getVid() == vid) {
					selectedIndex = i;
					return video;
				}
			}
		}
		return null;
	}

	public boolean hasNextVideo() {
		if (videoInfos != null) {
			return selectedIndex < videoInfos.size() - 1;
		}
		return false;
	}

	@Override
	public String toString() {
		return "PlayerVideoSeries [selectedIndex=" + selectedIndex
				+ ", videoInfos=" + videoInfos + "]";
	}
}
