package com.zenronex.ikk.activity.player.view;

import com.zenronex.ikk.bean.ClassInfo;

import java.util.ArrayList;

/**
 * 课节的播放列表：当前选中的课节，以及跳转笔记时要播放的视频和时间点
 */
public class PlayerClassSeries {

	private ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();

	private int selectedIndex = 0;

	/** 下次播放时要选中的视频vid，0表示按观看记录 */
	private long noteVid;

	/** 跳转笔记时视频的开始时间 */
	private long notePosition;

	public void setClassList(ArrayList<ClassInfo> classList) {
		this.classList = classList;
	}

	public int getClassCount() {
		return classList.size();
	}

	public ClassInfo getClassAt(int index) {
		return classList.get(index);
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 选中的课节，下标越界时为null
	 */
	public ClassInfo getSelectedClass() {
		if (selectedIndex >= 0 && selectedIndex < classList.size()) {
			return classList.get(selectedIndex);
		}
		return null;
	}

	public ClassInfo getCurrentChapter() {
		return getSelectedClass();
	}

	public boolean hasNextClass() {
		return selectedIndex < classList.size() - 1;
	}

	/**
	 * 选中下一课节并返回它，已是最后一节时返回null
	 */
	public ClassInfo nextClass() {
		if (!hasNextClass()) {
			return null;
		}
		selectedIndex++;
		return classList.get(selectedIndex);
	}

	public int indexOfClass(ClassInfo classInfo) {
		return classList.indexOf(classInfo);
	}

	public int indexOfCid(long cid) {
		for (int i = 0; i < classList.size(); i++) {
			if (classList.get(i).getCid() == cid) {
				return i;
			}
		}
		return -1;
	}

	public long getNoteVid() {
		return noteVid;
	}

	public void setNoteVid(long noteVid) {
		this.noteVid = noteVid;
	}

	public long getNotePosition() {
		return notePosition;
	}

	public void setNotePosition(long notePosition) {
		this.notePosition = notePosition;
	}
}
