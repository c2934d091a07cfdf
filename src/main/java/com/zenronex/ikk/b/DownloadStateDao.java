package com.zenronex.ikk.b;

import android.content.Context;

/** 下载条目状态的保存，见ViewDbHelper */
public class DownloadStateDao {
	private final com.zenronex.ikk.d.ViewDbHelper db;

	public DownloadStateDao(Context context) {
		db = new com.zenronex.ikk.d.ViewDbHelper(context);
	}

	public void updateState(com.zenronex.ikk.a.ClassItem item) {
		db.updateState(item);
	}
}
