package com.zenronex.ikk.f;

import android.app.Dialog;
import android.content.Context;

/** 见LoadingDialogs */
public class Dialogs {

	public static Dialog createLoading(Context context) {
		return LoadingDialogs.showLoading(context);
	}
}
