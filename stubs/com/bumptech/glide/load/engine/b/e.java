// Short generated name of Glide 3's com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper:
// a(dir, size) makes one.
package com.bumptech.glide.load.engine.b;

import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

public class e extends DiskLruCacheWrapper implements a_2 {
    protected e(File directory, int maxSize) {
        super(directory, maxSize);
    }

    public static a_2 a(File directory, int maxSize) {
        return new e(directory, maxSize);
    }
}
