package com.zenronex.ikk.util;

/** 见utils.Logger */
public class LogUtil extends com.zenronex.ikk.utils.Logger {

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}
}
