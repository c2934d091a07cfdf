package com.zenronex.ikk.view.tips;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** 屏幕中间显示的提示 */
public class TipsToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration);
	}
}
