// Short generated name of Glide 3's com.bumptech.glide.Glide: a(activity) and b(context) are
// with(); a(model, resource, factory) is register(), with the short name of GlideUrl
// (load.b.d) standing for GlideUrl.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public final class g_2 {
    private final Glide glide;

    public g_2(Glide glide) {
        this.glide = glide;
    }

    public static i a(Activity activity) {
        return new i(Glide.with(activity));
    }

    public static i b(Context context) {
        return new i(Glide.with(context));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void a(Class modelClass, Class resourceClass, ModelLoaderFactory factory) {
        Class model = modelClass == com.bumptech.glide.load.b.d.class ? GlideUrl.class : modelClass;
        glide.register(model, resourceClass, factory);
    }
}
