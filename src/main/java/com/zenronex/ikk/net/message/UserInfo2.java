/*
 * Minimal user record of an id, user name, nickname and image path, each with a getter and a
 * setter that store and return the value as given.
 */
package com.zenronex.ikk.net.message;

/**
 *  简易用户信息
 *
 */
public class UserInfo2 {

	private long userId;
	private String userName;
	private String nickname;
	private String imagePath;

	public UserInfo2() {
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
