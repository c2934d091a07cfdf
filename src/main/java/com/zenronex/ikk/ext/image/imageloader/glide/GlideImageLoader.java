/*
 * Glide-backed strategy. load chooses one of three request shapes by flag order: dontAnimate wins,
 * then circle, then a default cross-faded drawable load. loadWithThumbnail may rewrite the URL to
 * a density-specific variant before handing the request to load. The last built request is kept in
 * instance fields, so each call overwrites what the previous one stored.
 */
package com.zenronex.ikk.ext.image.imageloader.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.evrira.doyao.skeleton.Skeleton;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zenronex.ikk.ext.image.ImageModule;
import com.zenronex.ikk.ext.image.imageloader.ImageCacheUtils;
import com.zenronex.ikk.ext.image.imageloader.ImageLoadStrategy;
import com.zenronex.ikk.ext.image.blur.FastBlur;

/**
 * 图片加载
 **/

public class GlideImageLoader implements ImageLoadStrategy<GlideImageRequest> {

    private DrawableRequestBuilder<String> request;
    private BitmapRequestBuilder bitmapRequest;

    @Override
    public void load(Context context, final GlideImageRequest imageRequest) {

        RequestManager requestManager;

        // Glide ties requests made through an Activity to that Activity's lifecycle.
        if (context instanceof Activity) {
            requestManager = Glide.with((Activity) context);
        } else {
            requestManager = Glide.with(context);
        }

        // This branch always skips the memory cache and ignores cacheable, circle and config.
        if (imageRequest.isDontAnimate()) {
            requestManager.load(imageRequest.getUrl())
                .dontAnimate()
                .centerCrop()
                .skipMemoryCache(true)
                .into(imageRequest.getImageView());

        } else if (imageRequest.isCircle()){
            bitmapRequest = requestManager.load(imageRequest.getUrl())
                .asBitmap()
                .placeholder(imageRequest.getWidth())
                .error(imageRequest.getHeight())
                .centerCrop()
                .dontAnimate();
            if (!imageRequest.isCacheable() ) {
                bitmapRequest.skipMemoryCache(true);
            }

            // ARGB_8888 asks for full-alpha decoding; any other non-null config falls back to
            // RGB_565.
            if (imageRequest.getConfig() != null) {
                if (imageRequest.getConfig() == Bitmap.Config.ARGB_8888) {
                    bitmapRequest.format(DecodeFormat.PREFER_ARGB_8888);
                } else {
                    bitmapRequest.format(DecodeFormat.PREFER_RGB_565);
                }

                // With a config set, the bitmap is blurred rather than rounded, and super is not
                // called, so only the blurred image is shown.
                bitmapRequest.into(new BitmapImageViewTarget(imageRequest.getImageView()) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        Bitmap fastBlurBitmap = FastBlur.blur(Skeleton.getApplication(), bitmap, 17);
                        this.view.setImageBitmap(fastBlurBitmap);
                    }
                });

            } else {
                ImageView iv = imageRequest.getImageView();
                bitmapRequest.into(new BitmapImageViewTarget(iv) {
                    //bitmap -> 图片 ， imageRequest.getPlaceholder() -> radius
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // With the builder default placeholder of 0, this draws a full circle.
                        this.view.setImageDrawable(new RoundedBitmapTransformation.RoundedDrawable(resource, imageRequest.getPlaceholder()));
                    }
                });
            }
        } else {
            request = requestManager.load(imageRequest.getUrl())
                    .error(imageRequest.getWidth())
                    .placeholder(imageRequest.getHeight())
                    .centerCrop()
                    .crossFade();
            // crossFade(1000) sets a 1000 ms fade only for cacheable requests. Uncacheable ones
            // keep the default fade and skip the memory cache.
            if (!imageRequest.isCacheable()) {
                request.skipMemoryCache(true);
            } else {
                request.crossFade(1000);
            }

            request.into(imageRequest.getImageView());
        }

    }

    @Override
    public void loadWithThumbnail(Context context, GlideImageRequest imageRequest, boolean resizable) {

        // An empty or null URL returns without loading anything, so the view keeps whatever it
        // showed.
        if(TextUtils.isEmpty(imageRequest.getUrl())){
            return;
        }

        // URLs on ImageModule.imageBaseUrl are loaded unchanged. At 480 dpi or more the URL is
        // also left as is, whether resizable is true or false.
        if (!imageRequest.getUrl().contains(ImageModule.imageBaseUrl)) {
            if (ImageCacheUtils.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                if (!resizable) {
                    load(context, imageRequest);
                    return;
                }
            } else {
                // Below 480 dpi a suffix goes before the last dot. At 320–479, 'a/b.jpg' becomes
                // 'a/b.thumb.jpg'; below that (default 240) it becomes 'a/b.small.jpg'. With no
                // dot past index 0, the URL is kept.
                StringBuffer url = new StringBuffer(imageRequest.getUrl());
                int lastIndex = url.lastIndexOf(".");
                if (lastIndex > 0) {
                    if (ImageCacheUtils.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                        url.insert(lastIndex, ".thumb");
                    } else {
                        url.insert(lastIndex, ".small");
                    }
                }
                // getBuilder returns the builder the request was made from, so setUrl also changes
                // that builder; the original request keeps its own copied URL.
                imageRequest = imageRequest.getBuilder().setUrl(url.toString()).build();
            }
        }
        load(context, imageRequest);
    }
}
