// Short generated name of Glide 3's com.bumptech.glide.load.engine.cache.DiskCache, with its
// factory (a_3, whose a() is build()).
package com.bumptech.glide.load.engine.b;

import com.bumptech.glide.load.engine.cache.DiskCache;

public interface a_2 extends DiskCache {
    interface a_3 {
        a_2 a();
    }
}
