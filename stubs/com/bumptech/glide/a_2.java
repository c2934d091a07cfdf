// Short generated name of Glide 3's com.bumptech.glide.BitmapRequestBuilder, as the app calls it:
// a() centerCrop, b() dontAnimate, c() skips the memory cache, a(skip) skipMemoryCache(skip),
// b(id) placeholder, a(id) error, a(format) format, a(w, h) override, c(w, h) into(w, h) (a
// future), a(target) into(target).
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

public class a_2<M, T> {
    final BitmapRequestBuilder<M, T> builder;

    a_2(BitmapRequestBuilder<M, T> builder) {
        this.builder = builder;
    }

    public a_2<M, T> a() {
        builder.centerCrop();
        return this;
    }

    public a_2<M, T> b() {
        builder.dontAnimate();
        return this;
    }

    public a_2<M, T> c() {
        builder.skipMemoryCache(true);
        return this;
    }

    public a_2<M, T> a(boolean skip) {
        builder.skipMemoryCache(skip);
        return this;
    }

    public a_2<M, T> b(int resourceId) {
        builder.placeholder(resourceId);
        return this;
    }

    public a_2<M, T> a(int resourceId) {
        builder.error(resourceId);
        return this;
    }

    public a_2<M, T> a(DecodeFormat format) {
        builder.format(format);
        return this;
    }

    public a_2<M, T> a(int width, int height) {
        builder.override(width, height);
        return this;
    }

    public FutureTarget<T> c(int width, int height) {
        return builder.into(width, height);
    }

    public <Y extends Target<T>> Y a(Y target) {
        return builder.into(target);
    }
}
