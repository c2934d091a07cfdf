package com.zenronex.ikk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 课程目录的一章：编号、章名、在课程中的序号（从1起）和本章的课时 */
public class Lesson implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private int sortOrder;
	private ArrayList<ClassInfo> items = new ArrayList<ClassInfo>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public ArrayList<ClassInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<ClassInfo> items) {
		this.items = items;
	}
}
