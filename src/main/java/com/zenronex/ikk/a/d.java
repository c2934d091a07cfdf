package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/** 一页课程：a()总数，b()页号，c()页数，d()本页课程（c） */
public class d {
	int a;
	int b;
	int c;
	List d = new ArrayList();

	public d(int total, int page, int pageCount) {
		this.a = total;
		this.b = page;
		this.c = pageCount;
	}

	public int a() {
		return a;
	}

	public int b() {
		return b;
	}

	public int c() {
		return c;
	}

	public List d() {
		return d;
	}
}
