/*
 * Describes one page of a document: a parent id, start time, type, content text, index and page
 * size, plus two lists that callers fill.
 */
package com.zenronex.ikk.net.message;

import java.util.ArrayList;

public class DocumentPage {

	private long parentId;
	private long startTime;
	private byte type;
	private String content;
	private int index;
	private int pageSize;
	/**
	 * Both lists are created with the object and have no setters. getItems and getCodes therefore
	 * return these same live lists for callers to add to, and neither is ever null.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<Short> codes = new ArrayList<Short>();

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

    public ArrayList<Short> getCodes()
    {
        return this.codes;
    }    
}
