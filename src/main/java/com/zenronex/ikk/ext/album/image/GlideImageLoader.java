/*
 * Implements ImageLoader with Glide, decoding the file as an RGB_565 bitmap into the view.
 * Placeholder and error images come from the options, or from the album defaults when the options
 * are null.
 */
package com.zenronex.ikk.ext.album.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zenronex.ikk.ext.album.R;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    /**
     * Package-private, so instances are created inside this package, for example by
     * ImageLoaderSingleton.
     */
    GlideImageLoader() {
    }

    @Override
    public void load(ImageView imageView, File image, ImageOptions options) {
        int placeHolder = R.mipmap.img_default;
        int error = R.mipmap.img_error;
        if (options != null) {
            placeHolder = options.placeholderRes;
            error = options.errorRes;
        }

        Glide.with(imageView.getContext())
                .load(image)
                .asBitmap()
                .format(DecodeFormat.PREFER_RGB_565)
                .placeholder(placeHolder)
                .error(error)
                .into(imageView);
    }
}
