package com.zenronex.ikk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/** 打开推送等带来的链接 */
public class DeepLinkRouter {

	/** 有能处理intent的页面时打开它，否则忽略 */
	public static boolean handleDeepLink(Activity activity, Intent intent) {
		if (activity == null || intent == null || intent.getData() == null) {
			return false;
		}
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
