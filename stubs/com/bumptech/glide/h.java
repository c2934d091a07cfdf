// Short generated name of Glide 3's com.bumptech.glide.GlideBuilder: a(factory) is setDiskCache(),
// a(cache) setMemoryCache(), a(pool) setBitmapPool().
package com.bumptech.glide;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;

public final class h {
    private final GlideBuilder builder;

    public h(GlideBuilder builder) {
        this.builder = builder;
    }

    public h a(final com.bumptech.glide.load.engine.b.a_2.a_3 factory) {
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                return factory.a();
            }
        });
        return this;
    }

    public h a(MemoryCache cache) {
        builder.setMemoryCache(cache);
        return this;
    }

    public h a(BitmapPool pool) {
        builder.setBitmapPool(pool);
        return this;
    }
}
