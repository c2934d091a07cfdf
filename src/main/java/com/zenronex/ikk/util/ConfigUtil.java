package com.zenronex.ikk.util;

import android.content.Context;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.utils.preference.PreferenceUtils;

public class ConfigUtil {

	public static final String LOTTERY_URL = "https://courses.example/lottery/index";

	/** 抽奖页地址，query附加在后 */
	public static String getLotteryUrl(String query) {
		return LOTTERY_URL + query;
	}

	/** 记下已分享过，抽奖页据此多给一次机会 */
	public static void markShared() {
		PreferenceUtils.putBoolean(IkkApp.getInstance(), "HAS_SHARED", true);
	}

	public static void recordPauseTime(Context context, long time) {
		PreferenceUtils.putLong(context, "LAST_PAUSE_TIME", time);
	}
}
