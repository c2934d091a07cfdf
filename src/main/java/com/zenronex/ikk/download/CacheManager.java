package com.zenronex.ikk.download;

import android.content.Context;

/**
 * The app's file cache: entries are files under the cache directory given to init.
 */
public class CacheManager {

    private static String cacheDir;
    private static Context context;
    private static CacheConfig config;

    public static void init(String dir, Context ctx, CacheConfig cacheConfig) {
        cacheDir = dir;
        context = ctx;
        config = cacheConfig;
    }
}
