/*
 * Front end that forwards load calls to a pluggable ImageLoadStrategy, plus a blurred load that
 * calls Glide directly. The strategy is held in a static field, so constructing any instance or
 * calling setStrategy replaces the backend for every instance. A strategy must be set before load
 * or loadWithThumbnail run.
 */
package com.zenronex.ikk.ext.image.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evrira.doyao.skeleton.Skeleton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zenronex.ikk.ext.image.blur.FastBlur;

/**
 * 图片加载统一管理类
 */

public class ImageLoader {

    private static ImageLoadStrategy strategy;

    public ImageLoader(ImageLoadStrategy strategy) {
        setStrategy(strategy);
    }

    public <T extends ImageRequest> void load(Context context, T imageRequest) {
        strategy.load(context, imageRequest);
    }


    /**
     * 图片模糊化
     * @param url 图片路径
     * @param imageView 显示view
     * @param width 宽度
     * @param height 图片高度
     */
    public <T extends ImageRequest> void loadBlurred(String url, final ImageView imageView,
                                               final int width, final int height) {
        // Bypasses the strategy, so ImageRequest options such as caching do not apply here.
        Glide.with(imageView.getContext())
            .load(url)
            .asBitmap()
            .placeholder(width)
            .error(height)
            .centerCrop()
            .dontAnimate()
            .format(DecodeFormat.PREFER_ARGB_8888)
            .into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    // The parent call shows the unblurred bitmap first, and the next lines then
                    // replace it with the result from FastBlur.
                    super.onResourceReady(bitmap, animation);
                    Bitmap fastBlurBitmap = FastBlur.blur(Skeleton.getApplication(), bitmap, 17);
                    imageView.setImageBitmap(fastBlurBitmap);
                }
            });
    }

    /**
     * 图片加载并处理中大屏图片
     */
    public <T extends ImageRequest> void loadWithThumbnail(Context context, T imageRequest, final boolean resizable){
        // Unlike load, the strategy may rewrite the request's URL before loading.
        strategy.loadWithThumbnail(context, imageRequest, resizable);
    }

    public void setStrategy(ImageLoadStrategy strategy) {
        this.strategy = strategy;
    }

}
