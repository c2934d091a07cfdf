/*
 * Records, in a static field shared across the process, the temporary folder used when picking
 * photos.
 */
package com.zenronex.ikk.ext.album;

import android.content.Context;

public class AlbumModule {

    // 用于选取照片时临时文件
    public static String baseTempFolder;

    public static void initAlbumModule(Context context, String tempFolder) {
        baseTempFolder = tempFolder;
    }
}
