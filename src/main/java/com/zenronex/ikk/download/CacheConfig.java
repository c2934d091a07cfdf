package com.zenronex.ikk.download;

import android.content.Context;

/**
 * Settings of the app's file cache, handed to CacheManager.init.
 */
public class CacheConfig {

    public final Context context;
    public final int version;
    public final String name;
    public final String key;
    public final String suffix;

    public CacheConfig(Context context, int version, String name, String key, String suffix) {
        this.context = context;
        this.version = version;
        this.name = name;
        this.key = key;
        this.suffix = suffix;
    }
}
