package com.zenronex.ikk.f;

import android.app.Dialog;
import android.content.Context;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.tips.LoadingDialog;

/** 已显示的等待对话框：a为加载中，b为登录中 */
public class f {

	public static Dialog a(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_common);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static Dialog b(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_common);
		dialog.setMessage(context.getString(R.string.old_logging_in));
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
