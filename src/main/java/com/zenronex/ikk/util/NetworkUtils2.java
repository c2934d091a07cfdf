package com.zenronex.ikk.util;

import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** 网络状态（见utils.NetworkUtils2）与状态栏 */
public class NetworkUtils2 extends com.zenronex.ikk.utils.NetworkUtils2 {

	public static int getStatusBarHeight(Resources resources) {
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	/** 状态栏透明，内容延伸到其下 */
	public static void initStatusBar(Window window) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
