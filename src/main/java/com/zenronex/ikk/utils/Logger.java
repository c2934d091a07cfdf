/*
 * A thin gate over android.util.Log: a static logLevel decides which severities are printed, and a
 * separate class-tagged method is switched on and off by mode.
 */
package com.zenronex.ikk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logger {
	private static String logDir = FileUtil.getStorageRoot()
			+ "/zcw/";
	private static String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
	private static File logFile;
	private static FileOutputStream logStream;
	/**
	 * Higher values print more. With the default 2, only warn and error reach Log; 3 adds info, 4
	 * adds debug, and 0 silences all four.
	 */
	public static int logLevel = 2;
	public static int mode = 0;
	static {
		File d = new File(logDir);
		if (!d.exists()) {
			d.mkdirs();
		}
		logFile = new File(new File(logDir), "log.txt");
		Log.i("SDCAEDTAG", logDir);
		try {
			logStream = new FileOutputStream(logFile, true);
			logStream.close();
		} catch (FileNotFoundException e) {
			Log.w("SDCAEDTAG", "Cannot open log file " + logFile, e);
		} catch (IOException e) {
			Log.w("SDCAEDTAG", "Cannot close log file " + logFile, e);
		}
	}

	public static void debug(String tag, String msg) {
		if (logLevel >= 4)
			Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (logLevel >= 3)
			Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (logLevel >= 2)
			Log.w(tag, msg);;
	}
	
	public static void error(String tag, String msg) {
		if(logLevel >= 1)
			Log.e(tag, msg);
	}
	
	public static void logDivider(String str){
		logByClass(Logger.class,"----------------" + str);
	}
	
	public static void logByClass(Class c,String msg)
	{
		// Only mode 0 prints, at info level with the class's simple name as the tag. Any other
		// mode drops the message.
		switch(mode){
		case 0:
			Log.i(c.getSimpleName(), msg);
			break;
		default:
			break;
		}
	}
}
