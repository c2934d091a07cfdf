/*
 * Holds one chat attachment's id, type byte and URL as plain fields with getters and setters and
 * no checks on any value.
 */
package com.zenronex.ikk.net.protocol.chat;

/**
 * 聊天附件
 */
public class ChatAttachment {
	private long id;
	private byte type;
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
