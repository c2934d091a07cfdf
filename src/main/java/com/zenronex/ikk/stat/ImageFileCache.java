/*
 * Stores bitmaps as JPEG files in the web image cache directory, one file per key, and decodes
 * them back with downsampling. Missing entries can be downloaded from the image host through
 * ImageFetcher. A successful read refreshes the file's modified time. init deletes the oldest
 * files when the directory exceeds 30 MB or free storage is under 30 MB, so recently used images
 * survive. Keys that would resolve outside the cache directory are refused.
 */
package com.zenronex.ikk.stat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.zenronex.ikk.utils.BitmapUtils;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {
private static ImageFileCache instance;

private Context context;
public static ImageFileCache getInstance() {
	if (instance == null)
		instance = new ImageFileCache();
	return instance;
}

public void init(Context c) {
	context = c;
	// 初始化时清理一遍磁盘缓存
	trimCache(getCacheDir());
}

private ImageFileCache() {
}

public Bitmap loadBitmap(String key) {
	// Joins directory and key the same way resolveCacheFile does, so both name the same file.
	String filePath = getCacheDir() + key;
	File f = resolveCacheFile(key);
	if (f != null && f.exists()) {
		Bitmap bitmap = null;
		try {
			// 使用options仅decode取得长宽信息
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			int maxLength = 900;
			int outBound = options.outHeight * options.outWidth;
			// Example: width 1800 and height 900 give a width ratio of 2, so outBound = 450 * 900
			// = 405,000 pixels.
			if (options.outHeight > maxLength || options.outWidth > maxLength) {
				if ((float) options.outHeight / (float) maxLength > (float) options.outWidth
						/ (float) maxLength) {
					float scale = (float) options.outHeight
							/ (float) maxLength;
					outBound = (int) (options.outHeight / scale * (options.outWidth / scale));
				} else {
					float scale = (float) options.outWidth
							/ (float) maxLength;
					outBound = (int) (options.outHeight / scale * (options.outWidth / scale));
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
					-1, outBound);

			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			Logger.error("LiveImageCache", "从sd卡获取图片失败");
		}

		// A file that fails to decode is deleted so later reads don't keep failing on it. A good
		// read refreshes its modified time, so trimming treats it as recent.
		if (bitmap == null) { // 图片读取失败，删除缓存
			f.delete();
		} else {
			touchFile(filePath);
		}
		return bitmap;
	} else {
		return null;
	}
}

public void saveBitmap(Bitmap bitmap, String key) {
	if (bitmap == null)
		return;

	// getFreeSpaceMb returns 0 when there is no storage root, so nothing is saved then.
	if (30 > getFreeSpaceMb()) { // 低于30M不作缓存
		return;
	}

	String dir = getCacheDir();
	File dirFile = new File(dir);
	if (!dirFile.exists()) {
		dirFile.mkdirs();
	}

	File f = resolveCacheFile(key);
	if (f == null) {
		return;
	}
	try {
		f.createNewFile();
		OutputStream outStream = new FileOutputStream(f);
		// Every bitmap is written as JPEG at quality 100 whatever its source, so transparency is
		// not kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		outStream.flush();
		outStream.close();
	} catch (FileNotFoundException e) {
		Log.w("ImageFileCache", "FileNotFoundException");
	} catch (IOException e) {
		Log.w("ImageFileCache", "IOException");
	}
}

/**
 * An empty or missing directory counts as success, and unmounted external storage returns false
 * without deleting anything. Trimming removes the oldest 40 percent plus one: 10 files lose 5, one
 * file loses 1. Returns whether free space ends above 30 MB; init ignores the result.
 */
private boolean trimCache(String dirPath) {
	File dir = new File(dirPath);

	File[] files = dir.listFiles();

	if (files == null || files.length <= 0) {
		return true;
	} else if (!Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED)) {
		return false;
	}
	// 计算缓存目录所有文件大小
	int całkowity = 0;
	for (int i = 0; i < files.length; i++) {
		całkowity += (int) files[i].length();
	}

	if (całkowity > 30 * 1024 * 1024 || 30 > getFreeSpaceMb()) {
		int removeFactor = (int) (0.4 * files.length + 1);
		Arrays.sort(files, new LastModifiedComparator());
		for (int i = 0; i < removeFactor; i++) {
			files[i].delete();
		}
	}

	if (getFreeSpaceMb() <= 30) {
		return false;
	}

	return true;
}

/**
 * Sorts ascending by modified time, so the oldest files come first and are deleted first.
 */
private class LastModifiedComparator implements Comparator<File> {
	@Override
	public int compare(File oldFile, File newFile) {
		return compareModified(oldFile, newFile);
	}

	public int compareModified(File oldFile, File newFile) {
		if (oldFile.lastModified() > newFile.lastModified()) {
			return 1;
		} else if (oldFile.lastModified() == newFile.lastModified()) {
			return 0;
		} else {
			return -1;
		}
	}
}

public void touchFile(String filePath) {
	File f = new File(filePath);
	f.setLastModified(System.currentTimeMillis());
}

private int getFreeSpaceMb() {
	String path = FileUtil.getStorageRoot();
	if (TextUtils.isEmpty(path)) {
		return 0;
	}

	StatFs stat = new StatFs(path);
	// Available blocks times block size, divided by 1,048,576 and truncated: 3,000 blocks of 4096
	// bytes = 12,288,000 bytes, reported as 11 MB.
	double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
			.getBlockSize()) / 1048576;
	return (int) sdFreeMB;
}

private String getCacheDir() {
	return FileUtil.getWebImageCacheDir();
}

private File resolveCacheFile(String key) {
	String dir = getCacheDir();
	File f = new File(dir + key);
	try {
		// The canonical parent of dir + "0" stands for the cache directory. A key is accepted only
		// when its own file has that same parent, so keys with separators or ".." that leave the
		// directory give null.
		File expectedParent = new File(dir + "0").getCanonicalFile().getParentFile();
		File parent = f.getCanonicalFile().getParentFile();
		if (expectedParent != null && expectedParent.equals(parent)) {
			return f;
		}
	} catch (IOException e) {
		Log.w("ImageFileCache", "IOException");
	}
	return null;
}

/**
 * 获取virtual id 对应的bitmap，首先会从磁盘缓存中查找，找不到会从服务器下载。注意调用该接口时在非UI线程调用
 * */
public Bitmap getOrDownload(String virtualId) {
	Bitmap bitmap = loadBitmap(virtualId);
	if (bitmap == null) {
		// virtualId needs at least five characters or charAt throws; "abcdef" maps to
		// /a/bc/de/abcdef.
		String url = "https://img.example/" + virtualId.charAt(0) + "/"
				+ virtualId.charAt(1) + virtualId.charAt(2) + "/"
				+ virtualId.charAt(3) + virtualId.charAt(4) + "/" + virtualId;
		bitmap = ImageFetcher.downloadBitmap(url, 5);
		if (bitmap != null) {
			saveBitmap(bitmap, virtualId);
		}
	}
	return bitmap;
}

/**
 * 检查并下载图片到磁盘缓存
 */
public void prefetch(String virtualId) {
	// 文件存在直接返回
	File f = resolveCacheFile(virtualId);
	// Null means the key was refused; an existing file means there is nothing to fetch.
	if (f == null || f.exists()) {
		return;
	}
	
	String url = "https://img.example/" + virtualId.charAt(0) + "/"
			+ virtualId.charAt(1) + virtualId.charAt(2) + "/"
			+ virtualId.charAt(3) + virtualId.charAt(4) + "/" + virtualId;
	Bitmap bitmap = ImageFetcher.downloadBitmap(url, 5);
	if (bitmap != null) {
		saveBitmap(bitmap, virtualId);
		// The bitmap is recycled right after saving, since prefetch only fills the disk cache.
		bitmap.recycle();
		bitmap = null;
	}
}
}
