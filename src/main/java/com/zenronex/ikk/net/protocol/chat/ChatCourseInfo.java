/*
 * Course chat descriptor for one school: sid, course id, a statis string, name and image URL. It
 * is read from and written to a flat JSON object with fastjson, using the same five keys both
 * ways.
 */
package com.zenronex.ikk.net.protocol.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ChatCourseInfo {

	private long sid;
	private long courseId;
	private String statis;
	private String name;
	private String imageUrl;

	public ChatCourseInfo() {
	}

	/**
	 * getLongValue gives 0 for a missing sid or courseId, and getString gives null for a missing
	 * text key.
	 */
	public ChatCourseInfo(String jsonStr) {
		JSONObject obj = JSON.parseObject(jsonStr);
		sid = obj.getLongValue("sid");
		courseId = obj.getLongValue("courseId");
		statis = obj.getString("statis");
		name = obj.getString("name");
		imageUrl = obj.getString("imageUrl");
	}

	/**
	 * The keys match the parsing constructor, so its output can be read back by it.
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		obj.put("sid", sid);
		obj.put("courseId", courseId);
		obj.put("statis", statis);
		obj.put("name", name);
		obj.put("imageUrl", imageUrl);
		return obj.toString();
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public String getStatis() {
		return statis;
	}

	public void setStatis(String statis) {
		this.statis = statis;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * courseId sid statis作为唯一标示
	 */
	@Override
	public boolean equals(Object arg0) {
		if (arg0 == null)
			return false;
		if (!(arg0 instanceof ChatCourseInfo))
			return false;
		ChatCourseInfo other = (ChatCourseInfo) arg0;
		if (other.getCourseId() == courseId && other.getSid() == sid) {
			// A null statis on the other object makes the two unequal, even when this object's
			// statis is null too.
			if (other.getStatis() != null && other.getStatis().equals(statis)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
