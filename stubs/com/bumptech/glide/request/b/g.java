// Short generated name of Glide 3's com.bumptech.glide.request.target.SimpleTarget:
// a(resource, animation) is onResourceReady(), b(placeholder) onLoadStarted(), a(e, drawable)
// onLoadFailed().
package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public abstract class g<Z> extends SimpleTarget<Z> {
    public g() {
    }

    public g(int width, int height) {
        super(width, height);
    }

    @Override
    public final void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
        a(resource, c.Of.of(animation));
    }

    public abstract void a(Z resource, c<? super Z> animation);

    @Override
    public void onLoadStarted(Drawable placeholder) {
        b(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        a(e, errorDrawable);
    }

    /** onLoadStarted() under its short name. */
    public void b(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    /** onLoadFailed() under its short name. */
    public void a(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }
}
