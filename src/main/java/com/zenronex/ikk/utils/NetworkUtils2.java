package com.zenronex.ikk.utils;

import android.content.Context;

/** 网络状态工具（第二套名称），与NetworkUtils判断一致 */
public class NetworkUtils2 extends NetworkUtils {

	public static boolean isWifiConnected(Context context) {
		return isWifi(context);
	}

	public static boolean isMobileConnected(Context context) {
		return isMobileNetwork(context);
	}
}
