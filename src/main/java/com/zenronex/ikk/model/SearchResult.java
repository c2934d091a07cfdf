package com.zenronex.ikk.model;

import java.util.ArrayList;
import java.util.List;

/** 一页搜索结果 */
public class SearchResult {
	List<CourseItem> courses = new ArrayList<CourseItem>();
	int page;
	int pageCount;
	int total;

	public SearchResult(List<CourseItem> courses, int page, int pageCount, int total) {
		this.courses = courses;
		this.page = page;
		this.pageCount = pageCount;
		this.total = total;
	}

	public List<CourseItem> getCourses() {
		return courses;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getTotal() {
		return total;
	}
}
