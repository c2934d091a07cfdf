package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/** 课程目录的一章：章名和本章各节（CatalogClass） */
public class CatalogChapter {
	String name;
	List<CatalogClass> classes = new ArrayList<CatalogClass>();

	public CatalogChapter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List getClasses() {
		return classes;
	}
}
