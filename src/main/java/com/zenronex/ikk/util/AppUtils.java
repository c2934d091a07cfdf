package com.zenronex.ikk.util;

import android.content.Context;
import android.content.Intent;

import com.zenronex.ikk.service.DownloadService;

public class AppUtils {

	/** 退出前停止后台下载服务 */
	public static void prepareExit(Context context) {
		context.stopService(new Intent(context, DownloadService.class));
	}
}
