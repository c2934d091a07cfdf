// Short generated name of Glide 3's com.bumptech.glide.request.animation.GlideAnimation.
package com.bumptech.glide.request.a;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface c<R> extends GlideAnimation<R> {
    /** A GlideAnimation seen under the short name. */
    final class Of<R> implements c<R> {
        private final GlideAnimation<R> animation;

        private Of(GlideAnimation<R> animation) {
            this.animation = animation;
        }

        public static <R> c<R> of(GlideAnimation<R> animation) {
            if (animation == null || animation instanceof c) {
                return (c<R>) animation;
            }
            return new Of<R>(animation);
        }

        @Override
        public boolean animate(R current, ViewAdapter adapter) {
            return animation.animate(current, adapter);
        }
    }
}
