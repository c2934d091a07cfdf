package com.zenronex.ikk.net.protocol.chat;

import android.graphics.drawable.BitmapDrawable;

public class ChatIdentityInfo {

	public long userId;
	public long schoolId;
	public String nickname;
	public String avatarUrl;
	public BitmapDrawable avatar;
	/**
	 * avatarId starts at -999 until assigned, and identity starts as USER.
	 */
	public int avatarId = -999;
	public Identity identity = Identity.USER;
	
	public enum Identity {
		USER, SCHOOL, SERVICE, COURSE
	}
}
