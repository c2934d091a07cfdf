package com.zenronex.ikk.util;

/** 见utils.Logger */
public class Logger extends com.zenronex.ikk.utils.Logger {

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void error(String msg) {
		error("ikk", msg);
	}
}
