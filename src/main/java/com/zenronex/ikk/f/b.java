package com.zenronex.ikk.f;

import android.content.Context;
import android.os.Environment;

import com.zenronex.ikk.utils.FileUtil;

import java.io.File;

/** 存储卡和下载的视频文件 */
public class b {

	/** 存储卡已挂载 */
	public static boolean a() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 删除下载的视频文件name.mp4 */
	public static boolean a(Context context, String name) {
		return new File(FileUtil.getVideoCacheDir() + name + ".mp4").delete();
	}
}
