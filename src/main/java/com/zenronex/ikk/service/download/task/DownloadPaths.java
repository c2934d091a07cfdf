/*
 * Derives on-disk names and folders for downloads from the MD5 hex of the URL. These are the
 * .downloading cache file to delete, the file key, and the per-session save directory.
 */
package com.zenronex.ikk.service.download.task;

import android.content.Context;
import android.text.TextUtils;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.utils.FileUtil;
import com.zenronex.ikk.utils.Md5Util;

import java.io.File;

/**
 * 下载文件操作
 *
 */
public class DownloadPaths {

    /**
     * 删除文件
     *
     * @param context
     * @param url
     */
    public static void deleteDownloadingFile(Context context, String url) {
        String fileName = Md5Util.md5Hex(url) + ".downloading";
        FileUtil.deleteCachedFile(context, fileName);
    }

    /**
     * 获取一个特殊文件名~~~
     *
     * @param url file url
     * @return file key
     */
    public static String toFileKey(String url) {
        return Md5Util.md5Hex(url);
    }

    /**
     * 需要保存文件路径
     *
     * @param url
     * @return
     */
    public static String getSaveDir(String url) {
        // A cache root that already holds this URL's key is preferred, with AppConfig.updateUrl as
        // the fallback base; the session video folder is then appended and created if it is
        // absent.
        String filePath = getExistingFilePath(url);
        filePath = TextUtils.isEmpty(filePath) ? AppConfig.updateUrl : filePath;
        File file = new File(filePath + getVideoDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Includes the current session id, so each session gets its own video folder.
     */
    private static String getVideoDir() {
        return AppConfig.rootPath + "/"
                + IkkApp.initCache().getSessionId() + "/video/";
    }

    private static String getExistingFilePath(String url) {
        String filename = Md5Util.md5Hex(url);
        return FileUtil.findCacheRoot(filename);
    }
}
