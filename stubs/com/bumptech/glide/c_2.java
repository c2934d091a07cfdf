// Short generated name of Glide 3's com.bumptech.glide.DrawableRequestBuilder, as the app calls
// it: a() centerCrop, b() crossFade, c() dontAnimate, d() skips the memory cache, a(duration)
// crossFade(duration), a(skip) skipMemoryCache(skip), b(id) placeholder, e(id) error, a(view) into.
package com.bumptech.glide;

import android.widget.ImageView;

public class c_2<M> {
    final DrawableRequestBuilder<M> builder;

    c_2(DrawableRequestBuilder<M> builder) {
        this.builder = builder;
    }

    public c_2<M> a() {
        builder.centerCrop();
        return this;
    }

    public c_2<M> b() {
        builder.crossFade();
        return this;
    }

    public c_2<M> c() {
        builder.dontAnimate();
        return this;
    }

    public c_2<M> d() {
        builder.skipMemoryCache(true);
        return this;
    }

    public c_2<M> a(int duration) {
        builder.crossFade(duration);
        return this;
    }

    public c_2<M> a(boolean skip) {
        builder.skipMemoryCache(skip);
        return this;
    }

    public c_2<M> b(int resourceId) {
        builder.placeholder(resourceId);
        return this;
    }

    public c_2<M> e(int resourceId) {
        builder.error(resourceId);
        return this;
    }

    public void a(ImageView view) {
        builder.into(view);
    }
}
