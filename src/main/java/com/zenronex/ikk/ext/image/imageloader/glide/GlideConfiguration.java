package com.zenronex.ikk.ext.image.imageloader.glide;

import android.content.Context;

import com.evrira.doyao.skeleton.Skeleton;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.b.e;
import com.bumptech.glide.load.engine.b.g;
import com.bumptech.glide.load.engine.b.i;
import com.zenronex.ikk.ext.image.imageloader.ImageCacheUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    /**
     * One client shared by every image fetch registered below: 30 s to connect, 20 s each for read
     * and write.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder()
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .build();

    @Override
    public void a(Context context, h builder) {
        //自定义缓存目录
        builder.a(new com.bumptech.glide.load.engine.b.a_2.a_3() {
            @Override
            public com.bumptech.glide.load.engine.b.a_2 a() {
                // 100 × 1024 × 1024 bytes.
                int cacheSize100MegaBytes = 104857600;
                // Resolves the directory through the application rather than the passed context,
                // each time the factory is invoked.
                return e.a(ImageCacheUtils.getDiskCacheDir(Skeleton.getApplication()), cacheSize100MegaBytes);
            }
        });

        i calculator = new i(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();

        // Both sizes are 1.2 times the calculator defaults, truncated to int: a default of
        // 20,000,000 becomes 24,000,000.
        builder.a(new g((int)(defaultMemoryCacheSize *1.2)));
        builder.a(new f((int)(1.2 * defaultBitmapPoolSize)));
    }

    @Override
    public void a(Context context, g_2 registry) {
        registry.a(com.bumptech.glide.load.b.d.class, InputStream.class,
            new com.bumptech.glide.integration.okhttp3.b.a_2(httpClient));
    }
}
