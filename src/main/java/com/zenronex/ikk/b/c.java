package com.zenronex.ikk.b;

import android.content.Context;

/** 下载条目状态的保存，见ViewDbHelper */
public class c {
	private final com.zenronex.ikk.d.ViewDbHelper db;

	public c(Context context) {
		db = new com.zenronex.ikk.d.ViewDbHelper(context);
	}

	public void a(com.zenronex.ikk.a.ClassItem item) {
		db.updateState(item);
	}
}
