/*
 * Holds one server notice as an id, a level and a content string, each readable and writable and
 * stored as given.
 */
package com.zenronex.ikk.net.message;

/**
 *  服务器通告
 *
 */
public class ServerNotice {

	private long noticeId;
	private int  level;
	
	public ServerNotice() {
	}

	public long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(long noticeId) {
		this.noticeId = noticeId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
