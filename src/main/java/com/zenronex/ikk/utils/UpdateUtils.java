package com.zenronex.ikk.utils;

import android.app.Activity;

/** 见UpdateChecker */
public class UpdateUtils {

	public static void checkUpdate(Activity activity, String from, boolean silent) {
		UpdateChecker.checkUpdate(activity, from, silent);
	}
}
