// Short generated name of Glide 3's com.bumptech.glide.load.engine.cache.MemorySizeCalculator:
// a() is getMemoryCacheSize(), b() getBitmapPoolSize().
package com.bumptech.glide.load.engine.b;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

public class i extends MemorySizeCalculator {
    public i(Context context) {
        super(context);
    }

    public int a() {
        return getMemoryCacheSize();
    }

    public int b() {
        return getBitmapPoolSize();
    }
}
