/*
 * Image display contract that takes a source string and a target ImageView. Some variants add a
 * target width and height, a placeholder resource id or an animation flag. Implementations decide
 * how each shape is loaded and drawn.
 */
package com.evrira.doyao.skeleton.image;

import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(String url, ImageView imageView);

    /**
     * Unlike the other methods, its source parameter is named resId rather than url.
     */
    void displayPlainImage(String resId, ImageView iv, int width, int height);

    void displayRoundedCornerImage(String url, ImageView iv, int width, int height, int placeholderId);

    void displayImageWithFlag(String url, ImageView iv, int width, int height, boolean needAnim);

    void displayCircleImage(String url, ImageView iv, int width, int height);

    void displayRoundedImage(String url, ImageView iv, int width, int height);

    void displayImageWithPlaceholders(String url, ImageView iv, int width, int height);
}
