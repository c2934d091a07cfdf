package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.widget.Toast;

/** 同一时间只显示一条的提示：新提示替换正在显示的 */
public class MyToast {
	private final Context context;
	private Toast toast;

	public MyToast(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void showToast(String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void showToast(int resId) {
		showToast(context.getString(resId));
	}
}
