package com.zenronex.ikk.f;

import android.util.Log;

/** 旧版界面的日志：a为错误，b为警告 */
public class c {

	public static void a(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void b(String tag, String msg) {
		Log.w(tag, msg);
	}
}
