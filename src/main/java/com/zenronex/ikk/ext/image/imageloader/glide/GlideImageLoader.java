package com.zenronex.ikk.ext.image.imageloader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.evrira.doyao.skeleton.Skeleton;
import com.bumptech.glide.c_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.DecodeFormat;
import com.zenronex.ikk.ext.image.ImageModule;
import com.zenronex.ikk.ext.image.imageloader.ImageCacheUtils;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadStrategy;
import com.zenronex.ikk.ext.image.blur.FastBlur;

/**
 * 图片加载
 **/

public class GlideImageLoader implements ImageLoadStrategy<GlideImageRequest> {

    /**
     * Each load call overwrites these, so they hold only the most recent request.
     */
    private c_2<String> request;
    private com.bumptech.glide.a_2 bitmapRequest;

    @Override
    public void load(Context context, final GlideImageRequest imageRequest) {

        i requestManager;

        // Activity contexts take the Activity overload; every other context, the application
        // included, takes the other one.
        if (context instanceof Activity) {
            requestManager = g_2.a((Activity) context);
        } else {
            requestManager = g_2.b(context);
        }

        // Branch order matters: dontAnimate wins over circle and circle wins over the default
        // path, so with dontAnimate set, circle, size and cacheable are not read.
        if (imageRequest.isDontAnimate()) {
            requestManager.a(imageRequest.getUrl())
                .c()
                .a()
                .a(true)
                .a(imageRequest.getImageView());

        } else if (imageRequest.isCircle()){
            bitmapRequest = requestManager.a(imageRequest.getUrl())
                .j()
                .b(imageRequest.getWidth())
                .a(imageRequest.getHeight())
                .a()
                .b();
            if (!imageRequest.isCacheable() ) {
                bitmapRequest.c();
            }

            if (imageRequest.getConfig() != null) {
                // Any config other than ARGB_8888, such as RGB_565 or ALPHA_8, maps to
                // PREFER_RGB_565.
                if (imageRequest.getConfig() == Bitmap.Config.ARGB_8888) {
                    bitmapRequest.a(DecodeFormat.PREFER_ARGB_8888);
                } else {
                    bitmapRequest.a(DecodeFormat.PREFER_RGB_565);
                }

                // With a config set, the circle path shows a blurred bitmap instead of a rounded
                // one.
                bitmapRequest.a(new com.bumptech.glide.request.b.b(imageRequest.getImageView()) {
                    @Override
                    public void a(Bitmap bitmap, com.bumptech.glide.request.a.c<? super Bitmap> animation) {
                        Bitmap fastBlurBitmap = FastBlur.blur(Skeleton.getApplication(), bitmap, 17);
                        this.a.setImageBitmap(fastBlurBitmap);
                    }
                });

            } else {
                ImageView iv = imageRequest.getImageView();
                bitmapRequest.a(new com.bumptech.glide.request.b.b(iv) {
                    //bitmap -> 图片 ， imageRequest.getPlaceholder() -> radius
                    @Override
                    public void a(Bitmap resource, com.bumptech.glide.request.a.c<? super Bitmap> glideAnimation) {
                        this.a.setImageDrawable(new RoundedBitmapTransformation.RoundedDrawable(resource, imageRequest.getPlaceholder()));
                    }
                });
            }
        } else {
            request = requestManager.a(imageRequest.getUrl())
                    .e(imageRequest.getWidth())
                    .b(imageRequest.getHeight())
                    .a()
                    .b();
            if (!imageRequest.isCacheable()) {
                request.d();
            } else {
                request.a(1000);
            }

            request.a(imageRequest.getImageView());
        }

    }

    @Override
    public void loadWithThumbnail(Context context, final GlideImageRequest imageRequest, boolean resizable) {

        // A null or empty url returns without loading anything, so the ImageView keeps what it
        // already showed.
        if(TextUtils.isEmpty(imageRequest.getUrl())){
            return;
        }

        // Urls containing ImageModule.imageBaseUrl are loaded unchanged.
        if (!imageRequest.getUrl().contains(ImageModule.imageBaseUrl)) {
            // At DENSITY_XXHIGH and above the url is never rewritten, whatever resizable is.
            if (ImageCacheUtils.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                if (!resizable) {
                    load(context, imageRequest);
                    return;
                }
            } else {
                StringBuffer url = new StringBuffer(imageRequest.getUrl());
                int lastIndex = url.lastIndexOf(".");
                if (lastIndex > 0) {
                    // DENSITY_XHIGH up to below DENSITY_XXHIGH gets ".thumb"; lower densities get
                    // ".small".
                    if (ImageCacheUtils.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                        url.insert(lastIndex, ".thumb");
                    } else {
                        url.insert(lastIndex, ".small");
                    }
                }
                imageRequest.getBuilder().setUrl(url.toString());
            }
        }
        load(context, imageRequest);
    }
}
