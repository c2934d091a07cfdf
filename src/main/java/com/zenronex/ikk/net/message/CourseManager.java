/*
 * Keeps the state of the course the user is currently in as one process-wide singleton, created
 * eagerly and reached through getInstance. Callers write timing, flag, paging and sync values
 * through setters and read them back, while user lookups go through the shared userMap of
 * UserInfo3 entries. getTextPermission and getVoicePermission derive 0 or 1 from bits of lockFlag,
 * readyFlag and option. reset clears per-course values and must run before currentUser or
 * otherUser are read, since neither is created earlier.
 */
package com.zenronex.ikk.net.message;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 当前进入课程的信息存储类
 * 
 *
 */

public class CourseManager {

	/**
	 * Built when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static CourseManager instance = new CourseManager();

	private CourseManager() {
	}

	public static CourseManager getInstance() {
		return instance;
	}

	/**
	 * Restores index to -1, phase to 1 and the other numeric fields named here to 0, empties
	 * sentIds, queue, userMap and waitingIds, and replaces both user objects with new empty ones.
	 * Fields not named here, including bufferedIds, option, lockFlag, sendMode, serial and
	 * permissions, keep their values across a reset.
	 */
	public void reset() {
		index = -1;
		currentTime = 0;
		startTime = 0;
		endTime = 0;
		phase = 1;
		level = 0;
		readyFlag = 0;
		code = 0;
		sentIds.clear();
		queue.clear();
		userMap.clear();
		waitingIds.clear();
		// Code still holding the previous UserInfo3 objects keeps the old instances, which this
		// method does not update.
		currentUser = new UserInfo3();
		otherUser = new UserInfo3();
	}

	/**
	 * index starts at -1, and reset returns it to -1.
	 */
	private int index = -1; // 存储位置（内部标识De）

	private long currentTime; // 当前时间

	private long startTime; // 课程开始时间

	private long endTime; // 课程结束时间

	private String courseName; // 课程名称

	private byte phase; // 课程阶段

	private int level; // 账户级别

	private int remaining; // 当前账户课时

	private byte readyFlag; // 就绪标识

	private byte lockFlag; // 就绪锁定标识

	private byte mask; // 下发教室信息掩码

	private long lastUpdate; // 最后更新时间

	private String title; // 最后保存标题

	private String summary; // 最后保存简介

	private short code; // 最后操作编码

	private short pageSize; // 教室简介分页大小

	private short offset; // 教室简介分页偏移

	private int pendingStart; // 教室数据同步位置起始

	private int pendingEnd; // 教室数据同步位置结束

	private int pendingPosition; // 教室数据同步位置

	private int pendingCount; // 教室数据同步数量

	private short limit; // 交流分页上限

	private byte option; // 课程设置标识

	private byte sendMode; // 发送模式

	/**
	 * These three lists are plain collections, unlike waitingIds and userMap, so sharing them
	 * across threads needs locking by the caller.
	 */
	private LinkedList<Long> bufferedIds = new LinkedList<Long>();
	private LinkedList<Long> queue = new LinkedList<Long>();
	private ArrayList<Long> sentIds = new ArrayList<Long>();
	private long serial; // 交流流水号
	private long seq = 0; // 序列号
	private List<Long> waitingIds;
	private Map<Long, UserInfo3> userMap;

	// 当前用户信息
	private UserInfo3 currentUser;
	// 另一个用户信息（一对一）
	private UserInfo3 otherUser;

	/**
	 * Starts at 15 here and again in the initializer block, and reset does not change it.
	 */
	private byte permissions = 15;

	{
		// Runs after the field initializers above it and before the constructor body. It wraps
		// waitingIds and userMap as synchronized collections, so single calls such as add, get or
		// clear are atomic, though iterating them still requires synchronizing on the wrapper.
		serial = 0;
		sendMode = 0;
		waitingIds = Collections.synchronizedList(new ArrayList<Long>());
		userMap = Collections
				.synchronizedMap(new HashMap<Long, UserInfo3>());
		index = -1;
		permissions = 15;
	}
	

	// 返回当前索引
	public int getIndex() {
		return index;
	}

	// 设定当前索引
	public void setIndex(int index) {
		this.index = index;
	}

	// 返回当前时间
	public long getCurrentTime() {
		return currentTime;
	}

	// 设定当前时间
	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

	// 返回开始时间
	public long getStartTime() {
		return startTime;
	}

	// 设定开始时间
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	// 返回结束时间
	public long getEndTime() {
		return endTime;
	}

	// 设定结束时间
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	// 设定课程名称
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCourseName() {
		return courseName;
	}

	// 设定课程阶段
	public void setPhase(byte phase) {
		this.phase = phase;
	}

	// 返回账户届别
	public int getLevel() {
		return level;
	}

	// 设定账户届别
	public void setLevel(int level) {
		this.level = level;
	}

	// 设定账户课时
	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}

	// 返回就绪标识
	public byte getReadyFlag() {
		return readyFlag;
	}

	// 设定就绪标识
	public void setReadyFlag(byte readyFlag) {
		this.readyFlag = readyFlag;
	}

	// 返回就绪锁定标识
	public byte getLockFlag() {
		return lockFlag;
	}

	// 设定就绪锁定标识
	public void setLockFlag(byte lockFlag) {
		this.lockFlag = lockFlag;
	}

	// 设定下发教室信息掩码
	public void setMask(byte mask) {
		this.mask = mask;
	}

	// 返回最后更新时间
	public long getLastUpdate() {
		return lastUpdate;
	}

	// 设定最后更新时间
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCode(short code) {
		this.code = code;
	}

	public short getPageSize() {
		return pageSize;
	}

	public void setPageSize(short pageSize) {
		this.pageSize = pageSize;
	}

	public void setOffset(short offset) {
		this.offset = offset;
	}

	public ArrayList<Long> getSentIds() {
		return sentIds;
	}

	public void setLimit(short limit) {
		this.limit = limit;
	}

	public LinkedList<Long> getQueue() {
		return queue;
	}

	public byte getOption() {
		return option;
	}

	public void setOption(byte option) {
		this.option = option;
	}

	public void setSerial(long serial) {
		this.serial = serial;
	}

	public Map<Long, UserInfo3> getUserMap() {
		return userMap;
	}

	/**
	 * Looks the ID up in userMap and returns the entry's display name, or its name when the
	 * display name is empty, and an unknown ID gives an empty string. For example, an entry with
	 * no alias and name "A" returns "A" through getDisplayName.
	 */
	public String getUserName(long otherID) {
		if (CourseManager.getInstance().getUserMap().containsKey(otherID)) {
			UserInfo3 crnWhisperUser = CourseManager.getInstance()
					.getUserMap().get(otherID);
			String alias = crnWhisperUser.getDisplayName();
			if (!TextUtils.isEmpty(alias)) {
				return alias;
			} else {
				return crnWhisperUser.getName();
			}
		} else {
			return "";
		}
	}

	public List<Long> getWaitingIds() {
		return waitingIds;
	}

	public void setPendingStart(int pendingStart) {
		this.pendingStart = pendingStart;
	}

	public void setPendingEnd(int pendingEnd) {
		this.pendingEnd = pendingEnd;
	}

	public void setPendingPosition(int pendingPosition) {
		this.pendingPosition = pendingPosition;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public void setCurrentUser(UserInfo3 currentUser) {
		this.currentUser = currentUser;
	}

	public UserInfo3 getOtherUser() {
		return otherUser;
	}

	public void setOtherUser(UserInfo3 otherUser) {
		this.otherUser = otherUser;
	}

	public LinkedList<Long> getBufferedIds() {
		return bufferedIds;
	}

	public int getTextPermission() {
		// Both operands test bit 1, since >> binds tighter than &. With lockFlag 2 (binary 10) and
		// option 3 (binary 11) the result is 1 & 1 = 1, and with lockFlag 1 it is 0.
		return (this.getLockFlag() >> 1 & 1) & (this.getOption() >> 1 & 1);
	}

	public int getVoicePermission() {
		// option & 1 is 0 or 1, so only bit 0 of readyFlag survives: readyFlag 3 with option 1
		// gives 1, while readyFlag 2 with option 1 gives 0.
		return (this.getReadyFlag() & (this.getOption() & 1));
	}

	public int getUserRole(long id) {
		// An ID missing from userMap yields role 0, the same as a user whose stored role is 0.
		UserInfo3 userInfo = this.getUserMap().get(id);
		if (userInfo == null)
			return 0;
		return userInfo.getRole();
	}

	public Drawable getUserIcon(long id) {
		int role = getUserRole(id);
		// Roles 0 and -1, and so any unknown user, get null; any other role is looked up in
		// AppConfig.drawableCache.
		if (role != 0 && role != -1) {
			return AppConfig.drawableCache.get(role);
		}
		return null;
	}

	// 返回发送模式
	public byte getSendMode() {
		return sendMode;
	}

	// 设定发送模式
	public void setSendMode(byte sendMode) {
		this.sendMode = sendMode;
	}

	// 获取当前权限
	public byte getPermissions() {
		return permissions;
	}

	// 设置有权限
	public void setPermissions(byte permissions) {
		this.permissions = permissions;
	}

}
