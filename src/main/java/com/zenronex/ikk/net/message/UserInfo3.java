/*
 * Holds one user's identity, role, online status, flags, device mode and timestamp, all filled
 * through setters, and works out a display name from whichever of alias, name and account is set.
 */
package com.zenronex.ikk.net.message;

import android.text.TextUtils;

public class UserInfo3 {

	private long userId; // 用户号

	private String name; // 用户名称

	private String alias; // 用户点名

	private String account; // 用户名称

	private int role; // 用户角色

	private byte status;// 在线状态

	/**
	 * flags starts at 0.
	 */
	private byte flags = 0; // 处理标识
	
	private byte visibility;// 可见标识

	private long timestamp; // 更新时间戳

	private byte mode; // 设备类型

	/**
	 * level starts at -1, so a user whose level is never set reports -1.
	 */
	private int level = -1; // 用户等级

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		// Picks the first non-empty of alias, name and account, and TextUtils.isEmpty counts both
		// null and "" as empty. With alias null and name "A" it returns "A"; with alias and name
		// both empty it returns account as stored, which may be null.
		if (TextUtils.isEmpty(alias)) {
			if (TextUtils.isEmpty(name)) {
				return account;
			} else {
				return name;
			}
		} else {
			return alias;
		}
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	// 设定用户级别
	public void setLevel(int level) {
		this.level = level;
	}

	// 设定可见状态
	public void setVisibility(byte visibility) {
		this.visibility = visibility;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	public int getLevel() {
		return level;
	}
}
