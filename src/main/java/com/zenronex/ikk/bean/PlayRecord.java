/*
 * Mutable playback record. Its setters for the custom URL and the play state also notify the
 * IkkApp singleton, and its start time becomes a clock offset used for live elapsed-time reads.
 */
package com.zenronex.ikk.bean;

import com.zenronex.ikk.IkkApp;

public class PlayRecord implements Session2 {
	private long id;

	private String userName;

	public void setId(long id) {
		this.id = id;
	}

	private long startTime;

	private long elapsedSeconds;

	private long endTime;

	private long duration;

	private int status;

	public long getId() {
		return id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A non-null packet also overwrites endTime with its server time; null clears info but leaves
	 * endTime as it was.
	 */
	public void setInfo(ReportPacket info) {
		this.info = info;
		if (info != null) {
			setEndTime(info.getServerTime());
		}
	}

	public String getUserName() {
		return userName;
	}

	private ReportPacket info;

	private int playState;

	private String customUrl;

	/**
	 * Hands the URL to IkkApp before storing it, even when the value is null.
	 */
	public void setCustomUrl(String customUrl) {
		IkkApp.getInstance().updateToken(customUrl);

		this.customUrl = customUrl;
	}

	public PlayRecord() {

	}

	public void setPlayState(int playState) {
		this.playState = playState;
		IkkApp.getInstance().updateLoginState(playState);
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * startTime is in seconds: at a local clock of 1000 s, a start of 940 gives an offset of 60.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		// offset in seconds between the local clock and the given start time
		elapsedSeconds = System.currentTimeMillis() / 1000 - startTime;
	}

	public ReportPacket getInfo() {
		return info;
	}

	public void setElapsedSeconds(long elapsedSeconds) {
		this.elapsedSeconds = elapsedSeconds;
	}

	public int getPlayState() {
		return playState;
	}

	/**
	 * Falls back to userName when no custom URL has been set.
	 */
	public String getPlayUrl() {
		if (customUrl != null) {
			return customUrl;
		}
		return userName;
	}

	public long getElapsedSeconds() {
		return elapsedSeconds;
	}

	/**
	 * Subtracts the stored offset from the current seconds. With an offset of 60 and the clock at
	 * 1030, it returns 970, which is the start time moved forward by the 30 seconds that have
	 * passed.
	 */
	public long getLiveElapsed() {
		return System.currentTimeMillis() / 1000 - elapsedSeconds;
	}
}
