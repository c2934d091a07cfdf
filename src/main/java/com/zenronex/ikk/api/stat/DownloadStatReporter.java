package com.zenronex.ikk.api.stat;

import android.content.Context;

/** 下载出错的上报，见VideoStatReporter */
public class DownloadStatReporter extends VideoStatReporter {

	public static void report(Context context, long courseId, long sid, String path, String type,
			String url, long size, int code, long duration, String msg) {
		reportVideoStat(context, courseId, sid, path, type, url, size, code, duration, msg);
	}
}
