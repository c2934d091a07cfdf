/*
 * Builder-made Glide request. build checks the required fields, and the constructor copies the
 * builder's values into the inherited ImageRequest fields. The builder is kept so
 * loadWithThumbnail can derive a changed request from it.
 */
package com.zenronex.ikk.ext.image.imageloader.glide;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.zenronex.ikk.ext.image.imageloader.ImageRequest;

public class GlideImageRequest extends ImageRequest {

    /**
     * This is the same instance that build was called on, not a copy. Later setter calls on it
     * affect requests built from it afterward but not this one.
     */
    Builder builder;

    private GlideImageRequest(Builder builder) {
        super();
        this.url = builder.url;
        this.imageView = builder.imageView;
        this.width = builder.width;
        this.placeholder = builder.placeholder;
        this.height = builder.height;
        this.circle = builder.circle;
        this.dontAnimate = builder.dontAnimate;
        this.asBitmap = builder.asBitmap;
        this.config = builder.config;
        this.cacheable = builder.cacheable;
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder getBuilder() {
        return builder;
    }

    public static final class Builder {
        private String url;
        private ImageView imageView;
        protected int width;
        protected int height;
        /**
         * Starts at 0, which replaces ImageRequest's -1. GlideImageLoader reads placeholder as a
         * corner radius in the rounded path, where 0 means a circle.
         */
        protected int placeholder = 0;
        protected boolean circle = false;
        protected boolean dontAnimate = false;
        protected boolean asBitmap;
        protected Bitmap.Config config = null;
        protected int maxWidth = 100;
        protected int maxHeight = 100;
        protected boolean cacheable = true;

        private Builder() {
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public Builder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public Builder setDontAnimate(boolean dontAnimate) {
            this.dontAnimate = dontAnimate;
            return this;
        }

        public GlideImageRequest build() {
            // A missing URL is only logged and the request is still built; loadWithThumbnail then
            // returns early on it.
            if (url == null) {
                Log.e("GlideImageConfig", "url is required");
            }
            // A missing ImageView throws, because every load path targets the view.
            if (imageView == null) {
                throw new IllegalStateException("imageview is required");
            }

            return new GlideImageRequest(this);
        }
    }
}
