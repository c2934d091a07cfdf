package com.evrira.doyao.skeleton.image;

import android.widget.ImageView;

/**
 * Image display contract; width and height pass through to the implementation unchanged.
 */
public interface ImageLoader {

    void display(String url, ImageView imageView);

    /**
     * The source is a string named resId, taken in the same slot as the other methods' url.
     */
    void displaySized(String resId, ImageView iv, int width, int height);

    void displayWithPlaceholder(String url, ImageView iv, int width, int height, int placeholderId);

    void displayRounded(String url, ImageView iv, int width, int height, boolean needAnim);

    void preload(String url, ImageView iv, int width, int height);

    void displayWithError(String url, ImageView iv, int width, int height);

    void displayAnimated(String url, ImageView iv, int width, int height);
}
