/*
 * Glide module that tunes Glide at startup. applyOptions sets a 100 MB disk LRU cache in the
 * directory chosen by ImageCacheUtils and enlarges the default memory cache and bitmap pool by
 * 20%. registerComponents makes Glide fetch URLs through one shared OkHttp client.
 */
package com.zenronex.ikk.ext.image.imageloader.glide;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.zenronex.ikk.ext.image.imageloader.ImageCacheUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GlideConfiguration implements GlideModule {
    /**
     * Connect timeout is 30 s and read and write timeouts are 20 s; the client is shared by all
     * URL loads registered in registerComponents.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .build();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //自定义缓存目录
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // 104857600 = 100 × 1024 × 1024 bytes.
                int cacheSize100MegaBytes = 104857600;
                // The directory is resolved from the application context when Glide builds the
                // cache, not from the context passed to applyOptions.
                return DiskLruCacheWrapper.get(ImageCacheUtils.getDiskCacheDir(Skeleton.getApplication()), cacheSize100MegaBytes);
            }
        });

        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // Scaled sizes are truncated to int; for example, a 20,000,000-byte default becomes
        // 24,000,000.
        builder.setMemoryCache(new LruResourceCache((int)(defaultMemoryCacheSize *1.2)));
        builder.setBitmapPool(new LruBitmapPool((int)(1.2 * defaultBitmapPoolSize)));
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(GlideUrl.class, InputStream.class,
            new OkHttpUrlLoader.Factory(httpClient));
    }
}
