/*
 * Picks the directory that backs the image disk cache, and holds screen density values that the
 * thumbnail URL logic reads.
 */
package com.zenronex.ikk.ext.image.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageCacheUtils {

    /**
     * The thumbnail logic compares this against the standard density constants. At the default 240
     * it reaches neither 320 nor 480, so '.small' variants are chosen.
     */
    public static int densityDpi = 240;
    public static float densityScale = 1.0f;

    public static File getDiskCacheDir(Context context) {  //获取本地缓存文件目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                File file=new File(getCachePath(context));
                if (!file.exists()) {
                    file.mkdirs();
                }
                dir=file;
            }
            return dir;
        } else {
            return context.getCacheDir();
        }
    }

    public static String getCachePath(Context context) {
        String packageName = context.getPackageName();
        String diskCachePath = Environment.getExternalStorageDirectory() + "/" + packageName + "/" + "cache";
        return diskCachePath;
    }

}
