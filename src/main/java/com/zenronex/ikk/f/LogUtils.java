package com.zenronex.ikk.f;

import android.util.Log;

/** 旧版界面的日志：错误和警告 */
public class LogUtils {

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
