package com.zenronex.ikk.tools;

import android.app.Activity;

import com.zenronex.ikk.stat.StatHelper;

/** 统计，见stat.StatHelper */
public class StatUtil extends StatHelper {

	/** 记录打开了哪个页面 */
	public static void trackActivity(Activity activity) {
		onEvent(activity, activity.getClass().getSimpleName());
	}
}
