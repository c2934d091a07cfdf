/*
 * Static helpers for app storage: choosing a storage root, creating per-purpose cache directories
 * under it, finding cached videos, and general reading, writing, copying, hashing, sizing and
 * deleting of files. createCacheDir takes its root from AppConfig.updateUrl and re-detects it
 * through getStorageRoot when it is empty or its volume is unmounted. Three of the directory
 * getters keep their result in static fields until clearCacheDirs resets them. Volume roots come
 * from initStorageRoots, and the two cache-root getters append the app data suffix to those roots.
 */
package com.zenronex.ikk.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.stat.SkeletonHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FileUtil
{
	/**
	 * Filled by initStorageRoots: externalRoot ends up as the last removable volume and
	 * internalRoot as the last non-removable one, or as the only volume when there is just one.
	 */
	private static String externalRoot;
	private static String internalRoot;

	private static String webImageCacheDir;
	private static String videoCacheDir;
	private static String coursewareCacheDir;

	public static boolean cacheEnabled = false;

	/**
	 * Returns root plus AppConfig.rootPath plus path after creating that directory, or an empty
	 * string if no root is found or the directory cannot be made. It may overwrite
	 * AppConfig.updateUrl with a freshly detected root.
	 */
	public static String createCacheDir(String path)
	{
		String cacheDir = "";

		String tempRoot = AppConfig.updateUrl;

		// The app data suffix is stripped so the mount check tests the volume itself, e.g.
		// "/mnt/sd1/Android/data/com.zenronex.ikk" becomes "/mnt/sd1".
		if (!TextUtils.isEmpty(AppConfig.updateUrl)
				&& AppConfig.updateUrl.contains("/Android/data/com.zenronex.ikk"))
		{
			tempRoot = AppConfig.updateUrl.replace("/Android/data/com.zenronex.ikk", "");
		}

		// An empty root or an unmounted volume triggers re-detection; e.g. a root on a removed SD
		// card is replaced with the current result of getStorageRoot.
		if (TextUtils.isEmpty(AppConfig.updateUrl) || !StorageUtils.isMounted(tempRoot))
		{
			AppConfig.updateUrl = getStorageRoot();
		}

		if (!TextUtils.isEmpty(AppConfig.updateUrl))
		{
			cacheDir = AppConfig.updateUrl + AppConfig.rootPath + path;
			File cacheDirFile = new File(cacheDir);
			// mkdirs returns false when the directory already exists, so success is judged by
			// exists() afterwards instead of by its return value.
			cacheDirFile.mkdirs();
			if (cacheDirFile.exists())
			{
				return cacheDir;
			}
			else
			{
				Logger.error("FileUtil", "创建目录失败");
			}
		}
		else
		{
			Logger.error("FileUtil", "缓存视频时，SD卡出错");
		}

		return "";
	}

	/**
	 * Returns an empty string when primary external storage is not mounted. Otherwise it prefers
	 * getExternalCacheRoot and falls back to getInternalCacheRoot only if that volume, with the
	 * app data suffix stripped, reports mounted.
	 */
	public static String getStorageRoot()
	{
		String ret = new String();
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED))
		{
			return ret;
		}
		ret = getExternalCacheRoot();

		if (TextUtils.isEmpty(ret))
		{
			String fallbackRoot = getInternalCacheRoot();

			if (!TextUtils.isEmpty(fallbackRoot) && StorageUtils.isMounted(fallbackRoot.replace("/Android/data/com.zenronex.ikk", "")))
			{
				ret = fallbackRoot;
			}
		}

		return ret;
	}

	public static String getWebImageCacheDir()
	{

		// Created once and reused until clearCacheDirs; an empty string from a failed creation is
		// non-null, so it is kept too.
		if (webImageCacheDir == null)
		{
			webImageCacheDir = createCacheDir("/web_image_cache/");
		}
		return webImageCacheDir;
	}

	/** 聊天发送图片的缓存目录 */
	public static String getPicDir()
	{
		// No cached field here, so every call re-runs root selection and mkdirs.
		return createCacheDir("/pic_cache/");
	}

	public static String getVideoCacheDir()
	{
		// Rebuilt on every call because the path contains the current session id; e.g. session id
		// 42 gives root + rootPath + "/42/video/".
		videoCacheDir = createCacheDir("/" + IkkApp.initCache().getSessionId() + "/video/");
		return videoCacheDir;
	}

	public static String getCoursewareCacheDir()
	{

		if (coursewareCacheDir == null)
		{
			coursewareCacheDir = createCacheDir("/courseware_cache/");
		}
		return coursewareCacheDir;
	}

	public static void clearCacheDirs()
	{
		// Nulling the fields first forces each getter to call createCacheDir again against the
		// current root.
		videoCacheDir = coursewareCacheDir = webImageCacheDir = null;

		getWebImageCacheDir();
		getVideoCacheDir();
		getCoursewareCacheDir();
	}

	public static void deleteCachedFile(Context ctx, String filename)
	{
		// Both cache roots are tried, because getCachedVideoPath may find a video under either
		// root.
		if (!TextUtils.isEmpty(getInternalCacheRoot()))
		{
			File deleteFile = new File(getInternalCacheRoot() + getVideoSubPath() + filename);
			if (deleteFile.exists())
			{
				deleteFile.delete();
			}
		}

		if (!TextUtils.isEmpty(getExternalCacheRoot()))
		{
			File deleteFile = new File(getExternalCacheRoot() + getVideoSubPath() + filename);
			if (deleteFile.exists())
			{
				deleteFile.delete();
			}
		}
	}

	/**
	 * Checks the externalRoot-based root first, then the internalRoot-based one, and returns the
	 * first root whose session video folder holds filename, or an empty string.
	 */
	public static String findCacheRoot(String filename)
	{
		if (!TextUtils.isEmpty(getInternalCacheRoot()))
		{
			File file = new File(getInternalCacheRoot() + getVideoSubPath() + filename);
			if (file.exists())
			{
				return getInternalCacheRoot();
			}
		}
		if (!TextUtils.isEmpty(getExternalCacheRoot()))
		{
			File file = new File(getExternalCacheRoot() + getVideoSubPath() + filename);
			if (file.exists())
			{
				return getExternalCacheRoot();
			}
		}

		return "";
	}

	public static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 取目录
	 */
	public static String getExternalCacheRoot()
	{
		// Built from internalRoot, which is the non-removable or sole volume; initStorageRoots
		// runs whenever internalRoot is still null.
		if (internalRoot == null)
		{
			initStorageRoots();
		}
		if (TextUtils.isEmpty(internalRoot))
		{
			return "";
		}
		return internalRoot + "/Android/data/com.zenronex.ikk";
	}

	public static String getInternalCacheRoot()
	{
		// Built from externalRoot, the removable volume. On a single-volume device externalRoot
		// stays null, so every call re-runs initStorageRoots and returns an empty string.
		if (externalRoot == null)
		{
			initStorageRoots();
		}
		if (TextUtils.isEmpty(externalRoot))
		{
			return "";
		}
		return externalRoot + "/Android/data/com.zenronex.ikk";
	}

	/**
	 * Same relative layout that createCacheDir produces for getVideoCacheDir, so a video can be
	 * looked up on a root other than the active one.
	 */
	private static String getVideoSubPath()
	{
		return AppConfig.rootPath + "/" + IkkApp.initCache().getSessionId() + "/video/";
	}

	/**
	 * Cache file names are the MD5 hex of the URL, and both the http and https spellings are
	 * tried, so a video cached under either scheme is found. Search order: the active video cache
	 * dir (http name, then https), then the other cache root (http name only), then the primary
	 * external storage directory (http, then https). Returns null if nothing exists there or
	 * storage is unmounted.
	 */
	public static String getCachedVideoPath(String url)
	{
		if (url == null)
		{
			return null;
		}
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED))
		{
			return null;
		}
		String httpsCacheUrl = null;
		String httpCacheUrl = null;

		if (url.contains("https"))
		{
			httpsCacheUrl = url;
			httpCacheUrl = url.replace("https", "http");
		}
		else
		{
			httpCacheUrl = url;
			httpsCacheUrl = url.replaceFirst("^http:", "https:");
		}

		String httpsCacheName = Md5Util.md5Hex(httpsCacheUrl);
		String httpCacheName = Md5Util.md5Hex(httpCacheUrl);

		String primaryCachePath = getVideoCacheDir() + httpCacheName;
		File localFile = new File(primaryCachePath);
		if (localFile.exists())
		{
			return localFile.getAbsolutePath();
		}
		else
		{
			primaryCachePath = getVideoCacheDir() + httpsCacheName;
			localFile = new File(primaryCachePath);
			if (localFile.exists())
			{
				return localFile.getAbsolutePath();
			}
		}

		// Uses whichever cache root is not the active one, so a file left on the other volume is
		// still found.
		String cacheDir = AppConfig.updateUrl.equals(getInternalCacheRoot()) ? getExternalCacheRoot() :
				getInternalCacheRoot();
		cacheDir += getVideoSubPath();
		String localFilePath = cacheDir + httpCacheName;

		File file = new File(localFilePath);
		if (file.exists())
		{
			return localFilePath;
		}
		else
		{
			// Exceptions in this last fallback are swallowed and the lookup ends in null.
			try
			{
				cacheDir =
						Environment.getExternalStorageDirectory().getAbsolutePath() + getVideoSubPath();
				localFilePath = cacheDir + httpCacheName;
				file = new File(localFilePath);
				if (file.exists())
				{
					return localFilePath;
				}
				localFilePath = cacheDir + httpsCacheName;
				file = new File(localFilePath);
				if (file.exists())
				{
					return localFilePath;
				}
			}
			catch (Exception e)
			{
			}

			return null;
		}
	}

	public static void initStorageRoots()
	{
		// With one volume, that volume becomes internalRoot. With several, each removable volume
		// overwrites externalRoot and each other volume overwrites internalRoot. A removable root
		// whose total space is zero or less is reported through SkeletonHelper.noopL together with
		// both roots.
		ArrayList<StorageVolumeInfo> rootPaths = StorageUtils.getStorageVolumes(IkkApp.appContext);
		if (rootPaths.size() == 1)
		{
			internalRoot = rootPaths.get(0).getRootPath();
		}
		else
		{
			for (StorageVolumeInfo path : rootPaths)
			{
				if (path.isRemovable())
				{
					externalRoot = path.getRootPath();
				}
				else
				{
					internalRoot = path.getRootPath();
				}
			}

			if (!TextUtils.isEmpty(externalRoot))
			{
				long[] storages = getStorageSpace(externalRoot);

				if (storages[0] <= 0)
				{
					SkeletonHelper.noopL(IkkApp.appContext, "externalSDRoot:" + externalRoot + " internalSDRoot:" + internalRoot);
				}
			}
		}
	}

	/**
	 * Returns {total bytes, available bytes}, or {0, 0} when primary storage is unmounted, the
	 * path is empty or StatFs cannot open it. The app data suffix is stripped first so the volume
	 * itself is measured.
	 */
	public static long[] getStorageSpace(String rootPath)
	{
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED) || TextUtils.isEmpty(rootPath))
		{
			return new long[]{0L, 0L};
		}

		if (rootPath.contains("/Android/data/com.zenronex.ikk"))
		{
			rootPath = rootPath.replace("/Android/data/com.zenronex.ikk", "");
		}

		StatFs sf = null;
		try
		{
			sf = new StatFs(rootPath);
		}
		catch (Exception ex)
		{
		}
		if (sf == null)
		{
			return new long[]{0L, 0L};
		}
		// Values are multiplied as long; e.g. 4096-byte blocks with 1000 total and 250 available
		// give {4096000, 1024000}.
		long blockSize = sf.getBlockSize();
		long freeCount = sf.getAvailableBlocks();
		long totalCount = sf.getBlockCount();

		return new long[]{totalCount * blockSize, freeCount * blockSize};
	}

	/**
	 * 写文本文件 在Android系统中，文件保存在 /data/data/PACKAGE_NAME/files 目录下
	 *
	 * @param context
	 */
	public static void writeTextFile(Context context, String fileName, String content)
	{
		// Writes into the app-private files directory and replaces any existing file. Null content
		// writes an empty file, the bytes use the default charset, and failures are only printed.
		if (TextUtils.isEmpty(content))
		{
			content = "";
		}
		try
		{
			FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try
			{
				byte[] bytes = content.getBytes();
				fout.write(bytes);
			}
			finally
			{
				fout.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 读取文本文件中的内容
	 *
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String readTextFile(Context context, String fileName)
	{
		// Returns an empty string when the file cannot be opened, but null when reading fails
		// inside readStreamToString.
		String res = "";
		try
		{
			FileInputStream fin = context.openFileInput(fileName);
			res = readStreamToString(fin);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 读取InputStream中的数据并转换为String
	 *
	 * @param is
	 * @return
	 */
	public static String readStreamToString(InputStream is)
	{
		// Reads to end in 512-byte chunks, closes the passed stream and decodes with the default
		// charset; an IOException yields null.
		try
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buffer = new byte[512];
			int len;
			while ((len = is.read(buffer)) != -1)
			{
				bo.write(buffer, 0, len);
			}
			bo.close();
			is.close();
			return bo.toString();
		}
		catch (IOException e)
		{
			Log.i("FileTest", e.getMessage());
			return null;
		}
	}

	/**
	 * @param fileS
	 * @return
	 * @方法说明:转换文件大小
	 * @返回值:String
	 */
	public static String formatSize(long fileS)
	{
		// Steps by 1024 and uses only the K and M units, with up to two decimals and no trailing
		// zeros; e.g. 1536 gives "1.5K" and 3145728 gives "3M", while zero or negative gives "0".
		if (fileS <= 0)
		{
			return "0";
		}

		DecimalFormat df = new DecimalFormat("##.##");
		String fileSizeString = "";
		float s = (fileS / (float) 1024);
		if (s >= 1024)
		{
			s = (s / (float) 1024);
			fileSizeString = df.format(s) + "M";
		}
		else
		{
			fileSizeString = df.format(s) + "K";
		}
		return fileSizeString;
	}

	/**
	 * @param size
	 * @return 自动选择合适的单位，保留至小数点后两位
	 */
	public static String formatSizeWithUnit(long size)
	{
		// Always shows two decimals but no leading zero, e.g. 512 gives "512.00B", 1536 gives
		// "1.50KB" and 0 gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");

		if (size < 1024)
		{
			return df.format((double) size) + "B";
		}
		else if (size < 1024 * 1024)
		{
			// 大于1KB
			double i = (double) size / 1024;
			return df.format(i) + "KB";
		}
		else if (size < 1024 * 1024 * 1024)
		{
			// 大于1MB
			double i = (double) size / (1024 * 1024);
			return df.format(i) + "MB";
		}
		else
		{
			// 大于1GB
			double i = (double) size / (1024 * 1024 * 1024);
			return df.format(i) + "G";
		}
	}

	/**
	 * @param f
	 * @return
	 * @方法说明:取得文件夹大小
	 * @方法名称:getFolderSize
	 * @返回值:long
	 */
	public static long getFolderSize(File f)
	{
		// Sums file lengths recursively and also adds each subdirectory's own length(); returns 0
		// for null, a non-directory or a directory that cannot be listed.
		if (f == null)
		{
			return 0;
		}
		if (!f.isDirectory())
		{
			return 0;
		}

		long size = 0;
		File flist[] = f.listFiles();
		if (flist == null)
		{
			return 0;
		}
		for (File file : flist)
		{
			if (file.isFile())
			{
				size += file.length();
			}
			else if (file.isDirectory())
			{
				size = size + file.length();
				size = size + getFolderSize(file);
			}
		}
		return size;
	}

	/**
	 * 获得文件内容的 md5 字符串
	 *
	 * @param f
	 * @return
	 */
	public static String computeMd5(File f)
	{
		// Memory-maps the whole file and hashes it; returns null for a missing file or on any
		// error. BigInteger.toString(16) omits leading zeros, so the hex may have fewer than 32
		// digits.
		if (f == null || !f.exists())
		{
			return null;
		}
		String md5 = null;
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(f);
			FileChannel ch = in.getChannel();
			MappedByteBuffer b = ch.map(FileChannel.MapMode.READ_ONLY, 0, f.length());
			MessageDigest complete = MessageDigest.getInstance("MD5");
			complete.update(b);
			byte[] messageDigest = complete.digest();
			BigInteger number = new BigInteger(1, messageDigest);
			md5 = number.toString(16);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (Exception e2)
			{

			}
		}
		return md5;
	}

	/**
	 * 复制目录或文件, 根据 src 是目录或文件自行判断.
	 *
	 * @param src
	 * @param desc 可指定为文件名(src为文件时)或目录路径(src为目录时)
	 * @throws IOException
	 */
	public static void copyFileOrDirectory(File src, File desc) throws IOException
	{
		// Sends a file to copyFile and anything else to copyDirectory; a missing source is only
		// logged.
		if (src == null || src.exists())
		{
			// 如果是文件，直接复制
			if (src.isFile())
			{
				// 新路径就是 desc
				copyFile(src, desc);
			}
			else
			{
				// 如果文件夹，需要先创建目录，
				copyDirectory(src, desc);
			}
		}
		else
		{
			Log.i("FileUtil", "the source file is not exists: " +
					src.getAbsolutePath());
		}
	}

	/**
	 * 复制目录.
	 *
	 * @param src  源目录
	 * @param desc 目标目录
	 * @throws IOException
	 */
	public static void copyDirectory(File src, File desc) throws IOException
	{
		// desc is created first, so even an empty source yields the directory; files are copied by
		// name into desc and subdirectories are handled recursively.
		desc.mkdirs();
		if (src != null)
		{
			File files[] = src.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				// 如果是文件，直接复制
				if (files[i].isFile())
				{
					// 新文件是在新目录中，所以是重新构建新文件
					File srcFile = new File(
							desc.getAbsolutePath() + File.separator + files[i].getName());
					copyFile(files[i], srcFile);
				}
				else if (files[i].isDirectory())
				{
					// 如果文件夹，需要先创建目录，
					File srcDir = new File(src, files[i].getName());
					File descDir = new File(desc, files[i].getName());
					copyDirectory(srcDir, descDir);
				}
			}
		}
	}

	/**
	 * 复制文件
	 *
	 * @param src  源文件
	 * @param desc 目录文件
	 * @throws IOException
	 */
	public static void copyFile(File src, File desc) throws IOException
	{
		// Overwrites desc, whose parent directory must already exist; a null argument returns
		// without copying.
		if (src == null || desc == null)
		{
			return;
		}

		BufferedInputStream bi = new BufferedInputStream(new FileInputStream(src));
		BufferedOutputStream bo = null;
		try
		{
			bo = new BufferedOutputStream(new FileOutputStream(desc));
			byte[] b = new byte[8192];
			int len;
			while ((len = bi.read(b)) != -1)
			{
				bo.write(b, 0, len);
			}
			bo.flush();
		}
		finally
		{
			if (bi != null)
			{
				bi.close();
			}
			if (bo != null)
			{
				bo.close();
			}
		}
	}

	/**
	 * 删除目录或文件, 根据 src 是目录或文件自行判断.
	 *
	 * @param src
	 */
	public static boolean deleteFileOrDirectory(File src)
	{
		// A missing path is logged and returns false; a file goes to deleteFile, and anything else
		// goes to deleteDirectory, which also removes the directory itself.
		if (src == null || src.exists())
		{
		}
		else
		{
			Log.i("FileUtil", "the file is not exists: " +
					src.getAbsolutePath());
			return false;
		}

		if (src == null || !src.isFile())
		{
			return deleteDirectory(src, true);
		}
		else
		{
			return deleteFile(src);
		}
	}

	/**
	 * 删除目录.
	 *
	 * @param directory     源目录
	 * @param isDeleteToDir 删除本目录，否则只是删除里面的内容
	 */
	public static boolean deleteDirectory(File directory, boolean isDeleteToDir)
	{
		return deleteDirectoryFiltered(directory, null, isDeleteToDir, false);
	}

	//删除
	public static boolean deleteDirectoryFiltered(File directory,
			String includePostfix, boolean isDeleteToDir, boolean onlyDeleteRoot)
	{
		// A non-null includePostfix limits deletion to files with that extension, compared
		// case-insensitively, e.g. "MP4" matches "a.mp4". Subdirectories are removed whole
		// regardless of the filter unless onlyDeleteRoot skips them. The first failure stops the
		// walk and returns false, and the directory itself is only removed when isDeleteToDir is
		// set and it is empty by then.
		if (directory == null)
		{
			return false;
		}
		if (directory.exists() && directory.isDirectory())
		{
		}
		else
		{
			Log.i("FileUtil", "the directory is not exists: " +
					directory.getAbsolutePath());
			return false;
		}

		String path = directory.getAbsolutePath();

		boolean flag = true;

		if (includePostfix != null)
		{
			// The dot is added here, so callers pass the bare extension.
			includePostfix = "." + includePostfix.toLowerCase();
		}

		File files[] = directory.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			// 如果是文件，直接删除
			if (files[i].isFile())
			{
				if (includePostfix != null
						&& !files[i].getName().toLowerCase().endsWith(includePostfix))
				{
					continue;
				}

				flag = deleteFile(files[i]);
				if (!flag)
				{
					break;
				}
			}
			else if (!onlyDeleteRoot)
			{
				flag = deleteDirectory(files[i], true);
				if (!flag)
				{
					break;
				}
			}
		}
		if (!flag)
		{
			Log.i("FileUtil", "delete directory fail: " + path);
			return false;
		}
		if (isDeleteToDir)
		{
			// 删除当前空目录
			if (directory.delete())
			{
				return true;
			}
			else
			{
				Log.i("FileUtil", "delete directory fail: " + directory.getAbsolutePath());
				return false;
			}
		}

		return true;
	}

	/**
	 * 删除单个文件.
	 *
	 * @param f
	 * @return
	 */
	public static boolean deleteFile(File f)
	{
		// Logs and returns false for a missing path or a directory.
		if (f != null && f.isFile() && f.exists())
		{
			f.delete();
			return true;
		}
		else
		{
			Log.i("FileUtil", "the file is not exists: " +
					f.getAbsolutePath());
		}

		return false;
	}

	/**
	 * 移动文件或者文件夹，先复制所有内容，再删除旧的 如果是移动空目录，需要先在目标建立相同名称的空目录，再删掉源目录。
	 *
	 * @param srcFileOrDir
	 * @param descDir      如果是文件夹，命名可以相同，如果是文件，则需要指定文件名
	 * @throws IOException
	 */
	public static void moveFile(File srcFileOrDir, File descDir) throws IOException
	{
		// Deletion only runs if the copy returns without throwing.
		copyFileOrDirectory(srcFileOrDir, descDir);
		deleteFileOrDirectory(srcFileOrDir);
	}

	/**
	 * @param file
	 * @return
	 * @throws IOException
	 * @方法说明:读取文件信息
	 * @返回值:byte[]
	 */
	public static byte[] readFileBytes(File file) throws IOException
	{
		// Pre-sizes the buffer to the file length and reads to end; the stream is closed even when
		// reading throws.
		ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());

		FileInputStream fileOuputStream = new FileInputStream(file);
		BufferedInputStream in = new BufferedInputStream(fileOuputStream);

		try
		{
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff, 0, buff.length)) != -1)
			{
				baos.write(buff, 0, len);
			}
			byte[] data = baos.toByteArray();
			return data;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (baos != null)
				{
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void writeBytes(File f, byte[] bytes) throws Exception
	{
		// Null arguments are ignored; otherwise the file content is replaced, and closing dos also
		// closes fos.
		if (f == null || bytes == null)
		{
			return;
		}

		FileOutputStream fos = new FileOutputStream(f);
		DataOutputStream dos = new DataOutputStream(fos);
		try
		{
			dos.write(bytes);
		}
		finally
		{
			if (dos != null)
			{
				dos.close();
			}
		}
	}

	public static File saveImageToCache(File file, String key) throws Exception
	{
		// Stores a copy in the web image cache named key plus ".jpg", e.g. key "abc" gives
		// webImageCacheDir + "abc.jpg".
		File dest = new File(getWebImageCacheDir() + key + ".jpg");
		copyWithBuffer(file, dest, 2048);
		return dest;
	}

	/**
	 * size is the read buffer length and must be positive; both streams are closed in finally.
	 */
	public static void copyWithBuffer(File src, File dst, int size) throws Exception
	{
		System.currentTimeMillis();
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try
		{
			fosfrom = new FileInputStream(src);
			fosto = new FileOutputStream(dst);
			byte bt[] = new byte[size];
			int c;
			while ((c = fosfrom.read(bt)) != -1)
			{
				fosto.write(bt, 0, c);
			}

		}
		finally
		{
			try
			{
				if (fosfrom != null)
				{
					fosfrom.close();
				}
				if (fosto != null)
				{
					fosto.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public enum PathStatus
	{
		SUCCESS, EXITS, ERROR
	}
}
