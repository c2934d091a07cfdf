// Short generated name of Glide 3's com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool.
package com.bumptech.glide.load.engine.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public interface c extends BitmapPool {
    /** A BitmapPool seen under the short name. */
    final class Of implements c {
        private final BitmapPool pool;

        public Of(BitmapPool pool) {
            this.pool = pool;
        }

        @Override
        public int getMaxSize() {
            return pool.getMaxSize();
        }

        @Override
        public void setSizeMultiplier(float sizeMultiplier) {
            pool.setSizeMultiplier(sizeMultiplier);
        }

        @Override
        public boolean put(Bitmap bitmap) {
            return pool.put(bitmap);
        }

        @Override
        public Bitmap get(int width, int height, Bitmap.Config config) {
            return pool.get(width, height, config);
        }

        @Override
        public Bitmap getDirty(int width, int height, Bitmap.Config config) {
            return pool.getDirty(width, height, config);
        }

        @Override
        public void clearMemory() {
            pool.clearMemory();
        }

        @Override
        public void trimMemory(int level) {
            pool.trimMemory(level);
        }
    }
}
