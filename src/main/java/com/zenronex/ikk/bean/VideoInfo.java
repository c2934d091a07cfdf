/*
 * Serializable record of one video: identifiers, play URL, playback positions, download and watch
 * state, and a local URI. Fields are reached through plain accessors, several of which use names
 * that differ from the field they wrap.
 */
package com.zenronex.ikk.bean;

import java.io.Serializable;

public class VideoInfo implements Serializable {

	private int status;
	private long _id;
	/**
	 * Held as an int, while ClassInfo keeps cid as a long. Copying across needs an explicit cast,
	 * which keeps only the low 32 bits.
	 */
	private int cid;
	private long vid;
	/**
	 * Read and written through getPlayUrl and setPlayUrl rather than through accessors named after
	 * the field.
	 */
	private String fileurl;
	private String title;
	private long savedStartPos;
	private long endPos;
	/**
	 * A plain int, separate from the DownloadState enum; this class defines no mapping between the
	 * two.
	 */
	private int downloadState;
	private long currentPos;
	private long noteTimer;
	/**
	 * Starts at -1, as in ClassInfoLite, so an unset state differs from 0.
	 */
	private int watchState = -1;
	/**
	 * Exposed as getVideoDuration and setVideoDuration.
	 */
	private long duration;
	/**
	 * Under JavaBeans naming, isLocal and setLocal form a property called local.
	 */
	private boolean isLocal;

	private String videoKey;

	private String localUri;

	public String getLocalUri() {
		return localUri;
	}

	public void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPlayUrl() {
		return fileurl;
	}

	public void setPlayUrl(String url) {
		this.fileurl = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getSavedStartPos() {
		return savedStartPos;
	}

	public void setSavedStartPos(long startSavedPos) {
		this.savedStartPos = startSavedPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public long getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(long currentPos) {
		this.currentPos = currentPos;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getWatchState() {
		return watchState;
	}

	public void setWatchState(int watchState) {
		this.watchState = watchState;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getVideoDuration() {
		return duration;
	}

	public void setVideoDuration(long duration) {
		this.duration = duration;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public long getNoteTimer() {
		return noteTimer;
	}

	public void setNoteTimer(long noteTimer) {
		this.noteTimer = noteTimer;
	}

	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	/**
	 * Prints every field except videoKey; ClassInfo.toString includes this output once for each
	 * element of its video list.
	 */
	@Override
	public String toString() {
		return "VideoInfo [status=" + status + ", _id=" + _id + ", cid=" + cid
				+ ", vid=" + vid + ", fileurl=" + fileurl + ", title=" + title
				+ ", savedStartPos=" + savedStartPos + ", endPos=" + endPos
				+ ", downloadState=" + downloadState + ", currentPos="
				+ currentPos + ", noteTimer=" + noteTimer + ", watchState="
				+ watchState + ", duration=" + duration + ", isLocal="
				+ isLocal + ", localUri=" + localUri + "]";
	}

	public String getVideoKey() {
		return videoKey;
	}

	public void setVideoKey(String videoKey) {
		this.videoKey = videoKey;
	}
}
