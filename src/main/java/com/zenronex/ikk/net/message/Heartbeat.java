package com.zenronex.ikk.net.message;

/**
 *  心跳
 *
 */
public class Heartbeat {

	/**
	 * Stored as given. No check is made on avatarId.
	 */
	private long userId;
	private int  avatarId;

	public Heartbeat() {
	}
	
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(int avatarId) {
		this.avatarId = avatarId;
	}	
}
