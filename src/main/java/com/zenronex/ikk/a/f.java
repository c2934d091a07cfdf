package com.zenronex.ikk.a;

/** 请求的结果：a()结果码（0及以上成功），b()、c()服务器的说明 */
public class f {
	int a;
	String b;

	public f(int code, String message) {
		this.a = code;
		this.b = message;
	}

	public int a() {
		return a;
	}

	public String b() {
		return b;
	}

	public String c() {
		return b;
	}
}
