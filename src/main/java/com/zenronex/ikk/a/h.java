package com.zenronex.ikk.a;

/**
 * 课时的一段视频：b()为视频名（本地文件名），b(String)设置；观看进度c为当前位置，e为看完时的位置，
 * d为观看状态（1看完）。读取时i()取e，e()取c，h()取d。a()为在线播放地址，a(String)设置。
 */
public class h {
	private String b;
	private long c;
	private long e;
	private int d;
	private String a;

	public String a() {
		return a;
	}

	public void a(String url) {
		this.a = url;
	}

	public String b() {
		return b;
	}

	public void b(String name) {
		this.b = name;
	}

	public void c(long position) {
		this.c = position;
	}

	public void e(long position) {
		this.e = position;
	}

	public void d(int state) {
		this.d = state;
	}

	public long e() {
		return c;
	}

	public long i() {
		return e;
	}

	public int h() {
		return d;
	}
}
