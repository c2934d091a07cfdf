/*
 * One stored chat record with room, message, sender, type, content, extra, status and send-time
 * fields. It also caches a rich-text parse of the content and redoes that parse when the content
 * changes.
 */
package com.zenronex.ikk.net.protocol.chat;

import com.zenronex.ikk.utils.RichTextSegment;

import java.util.ArrayList;

/**
 * 聊天记录
 * 
 */
public class ChatRecord {

	private long roomId;
	private long msgId;
	private long senderId;
	private int msgType;
	private String content;
	private String extra;
	private int status;
	private long sendTime;
	/**
	 * Holds the content text of the last parse, which is compared with the current content to
	 * decide whether parsedContent is stale.
	 */
	private String lastParsed = "";
	private ArrayList<RichTextSegment> parsedContent;

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ChatRecord) {
			ChatRecord other = (ChatRecord) o;
			// Two records are equal when sender and room match, whatever their message ids or
			// content.
			return other.getSenderId() == getSenderId() && other.getRoomId() == getRoomId();
		}
		return false;
	}

	public ArrayList<RichTextSegment> getParsedContent() {
		// Reparses when the content differs from lastParsed or nothing is cached. lastParsed only
		// ever takes non-null text, so a null content is parsed again on every call.
		if (!lastParsed.equals(getContent()) || parsedContent == null) {
			parsedContent = RichTextSegment.parse(getContent());
			if (getContent() != null) {
				lastParsed = getContent();
			}
		}
		return parsedContent;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

}
