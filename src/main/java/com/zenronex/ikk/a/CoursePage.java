package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/** 一页课程：总数、页号、页数和本页课程（CourseInfo） */
public class CoursePage {
	int total;
	int page;
	int pageCount;
	List courses = new ArrayList();

	public CoursePage(int total, int page, int pageCount) {
		this.total = total;
		this.page = page;
		this.pageCount = pageCount;
	}

	public int getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List getCourses() {
		return courses;
	}
}
