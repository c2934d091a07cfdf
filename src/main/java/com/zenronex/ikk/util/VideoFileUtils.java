package com.zenronex.ikk.util;

import com.zenronex.ikk.utils.FileUtil;

public class VideoFileUtils {

	/** 下载视频文件的保存路径 */
	public static String getSavePath(String fileName) {
		return FileUtil.getVideoCacheDir() + fileName;
	}
}
