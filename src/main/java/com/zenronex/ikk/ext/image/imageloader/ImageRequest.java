/*
 * Plain holder of the options a strategy reads when loading one image. Subclasses fill the
 * protected fields, and callers only read them through getters.
 */
package com.zenronex.ikk.ext.image.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageRequest {

    protected String url;
    protected ImageView imageView;
    protected int width;
    protected int height;
    /**
     * -1 stays only for requests that don't overwrite it; GlideImageRequest copies its builder's
     * value, which starts at 0.
     */
    protected int placeholder = -1;
    protected boolean circle = false;
    protected boolean dontAnimate = false;
    protected boolean asBitmap = false;
    protected Bitmap.Config config = null;
    protected int maxWidth = 100;
    protected int maxHeight = 100;
    protected boolean cacheable = true;   //图片加载缓存策略

    public boolean isCacheable() {
        return cacheable;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCircle() {
        return circle;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return url;
    }
}
