/*
 * Abstraction for loading an image file into an ImageView, with resource ids for the placeholder
 * and error images.
 */
package com.zenronex.ikk.ext.album.image;

import android.widget.ImageView;

import java.io.File;

public interface ImageLoader {

    void load(ImageView imageView, File image, ImageOptions options);

    class ImageOptions {

        public int placeholderRes;

        public int errorRes;
    }
}
