package com.zenronex.ikk.f;

import android.app.Dialog;
import android.content.Context;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.tips.LoadingDialog;

/** 已显示的等待对话框：加载中和登录中 */
public class LoadingDialogs {

	public static Dialog showLoading(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_common);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static Dialog showLoggingIn(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_common);
		dialog.setMessage(context.getString(R.string.old_logging_in));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
