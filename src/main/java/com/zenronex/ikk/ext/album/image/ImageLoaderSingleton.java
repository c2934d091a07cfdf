/*
 * Lazily creates one shared GlideImageLoader using double-checked locking; the volatile field
 * makes the instance set inside the lock visible to other threads.
 */
package com.zenronex.ikk.ext.album.image;

public class ImageLoaderSingleton {

    private static volatile ImageLoader instance;

    private ImageLoaderSingleton() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderSingleton.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }
}
