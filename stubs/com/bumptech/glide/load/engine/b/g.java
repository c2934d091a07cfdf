// Short generated name of Glide 3's com.bumptech.glide.load.engine.cache.LruResourceCache.
package com.bumptech.glide.load.engine.b;

import com.bumptech.glide.load.engine.cache.LruResourceCache;

public class g extends LruResourceCache {
    public g(int size) {
        super(size);
    }
}
