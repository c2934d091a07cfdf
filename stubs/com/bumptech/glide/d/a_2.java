// Short generated name of Glide 3's com.bumptech.glide.module.GlideModule: a(context, builder) is
// applyOptions(), a(context, glide) registerComponents(). Glide finds a module through the
// manifest meta-data whose value is "GlideModule".
package com.bumptech.glide.d;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.module.GlideModule;

public interface a_2 extends GlideModule {
    void a(Context context, h builder);

    void a(Context context, g_2 glide);

    @Override
    default void applyOptions(Context context, GlideBuilder builder) {
        a(context, new h(builder));
    }

    @Override
    default void registerComponents(Context context, Glide glide) {
        a(context, new g_2(glide));
    }
}
