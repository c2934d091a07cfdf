/*
 * Holds decoded bitmaps in one process-wide LruCache bounded by total bitmap bytes, next to a list
 * of pending URLs; each structure is locked on itself.
 */
package com.zenronex.ikk.stat;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.ArrayList;

public class BitmapMemoryCache {
	
private static BitmapMemoryCache instance = new BitmapMemoryCache();
private ArrayList<String> pendingKeys = new ArrayList<String>();

/**
 * The budget is 50 * 1024 * 1024 = 52,428,800 bytes; a 1000x1000 ARGB_8888 bitmap weighs 4000 row
 * bytes * 1000 = 4,000,000, so 13 fit before the least recently used is evicted.
 */
public LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50 * 1024 * 1024) {
@Override
protected int sizeOf(String key, Bitmap bitmap) {
    // The cache size will be measured in bytes rather than
    // number of items.
    return sizeOfBitmap(key, bitmap);
}

protected int sizeOfBitmap(String key, Bitmap value) {
    if (value != null) {
        return value.getRowBytes() * value.getHeight();
    } else {
        // A null value weighs nothing, so it never pushes other entries out.
        return 0;
    }
}
};

private BitmapMemoryCache() {
	
}

public static BitmapMemoryCache getInstance() {
	return instance;
}

public void put(String key, Bitmap bitmap) {
	synchronized (cache) {
		cache.remove(key);
		cache.put(key, bitmap);
	}
}

public Bitmap get(String key) {
	synchronized (cache) {
		return cache.get(key);
	}
}

public void removePending(String url) {
	synchronized (pendingKeys) {
		pendingKeys.remove(url);
	}
}

public boolean isPending(String url) {
	synchronized (pendingKeys) {
		return pendingKeys.contains(url);
	}
}
}
