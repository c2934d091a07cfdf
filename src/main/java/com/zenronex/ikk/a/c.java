package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版课程：a()图片，b()学校号，c()课程号，d()报名人数，e()课时数，f()报名截止（秒），g()人数上限，
 * h()课程名，i()简介，j()时长，k()学校名，l()目录各章（g），m()是否已购（1）。
 */
public class c {
	String a;
	int b;
	int c;
	int d;
	String e;
	long f;
	int g;
	String h;
	String i;
	String j;
	String k;
	List<g> l = new ArrayList<g>();
	int m;

	public c(String image, int sid, int courseId, int students, String length, long payEndTime, int studentLimit,
			String name, String brief, String schoolName, int bought) {
		this.a = image;
		this.b = sid;
		this.c = courseId;
		this.d = students;
		this.e = length;
		this.f = payEndTime;
		this.g = studentLimit;
		this.h = name;
		this.i = brief;
		this.j = length;
		this.k = schoolName;
		this.m = bought;
	}

	public String a() {
		return a;
	}

	public int b() {
		return b;
	}

	public int c() {
		return c;
	}

	public int d() {
		return d;
	}

	public String e() {
		return e;
	}

	public long f() {
		return f;
	}

	public int g() {
		return g;
	}

	public String h() {
		return h;
	}

	public String i() {
		return i;
	}

	public String j() {
		return j;
	}

	public String k() {
		return k;
	}

	public List l() {
		return l;
	}

	public int m() {
		return m;
	}
}
