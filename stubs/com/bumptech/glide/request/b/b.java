// Short generated name of Glide 3's com.bumptech.glide.request.target.BitmapImageViewTarget: a is
// the view, a(bitmap, animation) onResourceReady().
package com.bumptech.glide.request.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class b extends BitmapImageViewTarget {
    protected final ImageView a;

    public b(ImageView view) {
        super(view);
        this.a = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
        a(resource, c.Of.of(animation));
    }

    public void a(Bitmap resource, c<? super Bitmap> animation) {
        super.onResourceReady(resource, animation);
    }
}
