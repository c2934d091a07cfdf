package com.zenronex.ikk.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录中的一节：a()课时号，b()类型（1直播，2录播），c()直播状态（4正在直播，5已取消），d()回放状态，
 * e()开课时间（秒），f()课时名，g()视频，h()是否已购可学（1），i()时长（秒）。
 */
public class a {
	int a;
	int b;
	int c;
	int d;
	long e;
	String f;
	List<h> g = new ArrayList<h>();
	int h;
	long i;

	public a(int cid, int type, int liveState, int replay, long startTime, String name, int learnable, long length) {
		this.a = cid;
		this.b = type;
		this.c = liveState;
		this.d = replay;
		this.e = startTime;
		this.f = name;
		this.h = learnable;
		this.i = length;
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

	public int d() {
		return d;
	}

	public long e() {
		return e;
	}

	public String f() {
		return f;
	}

	public List<h> g() {
		return g;
	}

	public int h() {
		return h;
	}

	public long i() {
		return i;
	}
}
