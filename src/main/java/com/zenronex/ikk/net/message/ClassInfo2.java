/*
 * Carries the settings of one live class as plain mutable fields filled through setters, and only
 * part of them have getters. The fields are declared in two groups but behave the same. Numbers
 * start at zero and strings at null until they are set.
 */
package com.zenronex.ikk.net.message;

import java.util.ArrayList;

/**
 *  直播班级信息
 *
 */
public class ClassInfo2 {
	private int classId;
	private long timestamp;
	private int seatCount;
	private short level;
	private String name;
	/**
	 * Created with the object and never replaced, so getTags hands back this same live list and is
	 * never null. Callers add tags to it directly.
	 */
	private ArrayList<String> tags = new ArrayList<String>();
	private byte flag;
	private short width;
	private short height;

	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

    private String title;

    private int capacity;
    private byte mode;
    private int maxUsers;
    
	public ClassInfo2() {
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSeatCount(int seatCount) {
		this.seatCount = seatCount;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public short getWidth() {
		return width;
	}

	public void setWidth(short width) {
		this.width = width;
	}

	public void setHeight(short height) {
		this.height = height;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public short getLevel() {
		return level;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
