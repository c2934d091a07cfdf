package com.zenronex.ikk.tools;

import com.zenronex.ikk.utils.FileUtil;

public class VideoPathUtil {

	/** 课时录像在本地缓存中的路径 */
	public static String getVideoPath(long cid) {
		return FileUtil.getVideoCacheDir() + cid + ".mp4";
	}
}
