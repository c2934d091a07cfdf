package com.zenronex.ikk.f;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** 存储卡和下载的视频文件 */
public class ExternalStorage {

	/** 存储卡已挂载 */
	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 删除下载的视频文件：旧版离线页和播放器读取的<外部存储>/ikk/video/name.mp4 */
	public static boolean deleteVideo(Context context, String name) {
		return new File(Environment.getExternalStorageDirectory(), "ikk/video/" + name + ".mp4").delete();
	}
}
