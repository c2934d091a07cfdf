// Short generated name of Glide 3's com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool.
package com.bumptech.glide.load.engine.a;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

public class f extends LruBitmapPool implements c {
    public f(int maxSize) {
        super(maxSize);
    }
}
