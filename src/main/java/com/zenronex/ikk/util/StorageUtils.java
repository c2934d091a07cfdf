package com.zenronex.ikk.util;

import android.content.Context;

import com.zenronex.ikk.utils.FileUtil;

import java.io.File;

/** 见utils.StorageUtils */
public class StorageUtils extends com.zenronex.ikk.utils.StorageUtils {

	/** 存储根目录，未挂载时为"" */
	public static String getStoragePath() {
		return FileUtil.getStorageRoot();
	}

	public static boolean deleteFile(Context context, String path) {
		return FileUtil.deleteFile(new File(path));
	}
}
