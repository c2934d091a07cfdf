// Short generated name of Glide 3's com.bumptech.glide.load.resource.bitmap.BitmapTransformation:
// a(pool, bitmap, w, h) is transform(), a() getId(). A null context takes a pool that keeps
// nothing.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.a.c;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

public abstract class d extends BitmapTransformation {
    public d(Context context) {
        super(context == null ? new BitmapPoolAdapter() : Glide.get(context).getBitmapPool());
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return a(pool instanceof c ? (c) pool : new c.Of(pool), toTransform, outWidth, outHeight);
    }

    @Override
    public String getId() {
        return a();
    }

    protected abstract Bitmap a(c pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract String a();
}
