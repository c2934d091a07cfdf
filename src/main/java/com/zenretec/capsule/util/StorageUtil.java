/*
 * Handles app-specific external storage: clearing and measuring the external cache, resolving
 * files directories by type, and building paths and free-space figures for the "xkoffline"
 * directory. Every directory comes from the context that IkkApp.initCache() returns, and FileUtil
 * does the deleting, sizing and formatting.
 */
package com.zenretec.capsule.util;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.utils.FileUtil;

import java.io.File;

/**
 * App存储存储状态的相关信息
 * */
public class StorageUtil {

    /**
     * 清除APP外部缓存
     *
     * */
    public static void clearExternalCache() {
        // Only the children are deleted, so the cache directory itself remains. A null directory
        // or a failed listFiles leaves everything untouched.
        File file = IkkApp.initCache().getExternalCacheDir();
        if (file != null && file.isDirectory()) {
            File children[] = file.listFiles();
            if (children != null) {
                for (File f : children) {
                    FileUtil.deleteFile(f);
                }
            }
        }
    }

    /**
     * 获取缓存大小
     * */
    public static long getExternalCacheSize() {
        return FileUtil.getFolderSize(IkkApp.initCache().getExternalCacheDir());
    }

    public static String getExternalCacheSizeText() {
        return FileUtil.formatSizeWithUnit(getExternalCacheSize());
    }



    /**
     * 获取SdCard中路径
     * */
    public static String getExternalFilesPath( String type ){
        File file =  IkkApp.initCache().getExternalFilesDir( type );
        if( file !=null ){
            return file.getAbsolutePath();
        }
        // An empty string means no external files directory is available, and getAvailableSpace
        // checks for it.
        return "";
    }


    public static String getOrCreateSubDir(String parent,String child){
        String parentPath = getExternalFilesPath( parent );
        File file = new File( parentPath,child );
        if( !file.exists() )
            file.mkdirs();
        return  file.getAbsolutePath();
    }


    /**
     * @param type 指定SD卡指定type的路径
     * @return 剩余byte
     * */
    public static long getAvailableSpace( String type ){
        String path = StorageUtil.getExternalFilesPath( type );
        if( TextUtils.isEmpty(path) )
            return 0 ;
        StatFs statFs = new StatFs( path );
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = statFs.getBlockSizeLong();
            long blockCouns = statFs.getAvailableBlocksLong();
            return blockSize * blockCouns;

        } else {
            // On older APIs both values are int, so one is widened before multiplying: 4096-byte
            // blocks times 1,000,000 blocks is 4,096,000,000, which is beyond int range.
            int blockSize = statFs.getBlockSize();
            int blockCouns = statFs.getAvailableBlocks();
            return (long) blockSize * blockCouns;
        }
    }


    public static boolean deleteFile( String path ){
        if(TextUtils.isEmpty( path )) {
            return false;
        }
        File file = new File( path );
        if( file.exists() )
            return file.delete();

        // A file that does not exist counts as deleted and returns true; only an empty path
        // returns false.
        return true;
    }


    public static String getOfflineFilePath(String xkRoot,String coursename,String filename){
        return getOrCreateSubDir( "xkoffline",
                TextUtils.isEmpty( xkRoot ) ? "/"+coursename : "/"+xkRoot+"/"+coursename)
                + "/"+ getFileNameFromUrl(filename);
    }

    public static String getFileNameFromUrl(String url){
        // The query string is removed before taking the part after the last "/", so "a/b.pdf?x=1"
        // gives "b.pdf" and a name with no "/" is returned whole.
        int q = url.indexOf( "?" );
        String tmp = q >= 0 ? url.substring(0,q) : url;
        return tmp.substring( tmp.lastIndexOf( "/" )+1 );
    }


    /**
     * Formats the free space on the volume holding the offline directory.
     */
    public static String getOfflineAvailableSpaceText() {
        return FileUtil.formatSize(getAvailableSpace( "xkoffline" ));
    }

    public static long getOfflineAvailableSpace() {
        return getAvailableSpace( "xkoffline" );
    }
}
