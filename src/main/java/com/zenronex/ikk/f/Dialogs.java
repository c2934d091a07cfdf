package com.zenronex.ikk.f;

import android.app.Dialog;
import android.content.Context;

/** 见f.f */
public class Dialogs {

	public static Dialog createLoading(Context context) {
		return f.a(context);
	}
}
