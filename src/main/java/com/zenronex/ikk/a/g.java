package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/** 课程目录的一章：a()章名，b()本章各节（a） */
public class g {
	String a;
	List<a> b = new ArrayList<a>();

	public g(String name) {
		this.a = name;
	}

	public String a() {
		return a;
	}

	public List b() {
		return b;
	}
}
