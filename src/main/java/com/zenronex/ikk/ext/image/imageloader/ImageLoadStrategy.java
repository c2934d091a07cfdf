/*
 * Contract that image backends implement, taking a request type bound to ImageRequest.
 */
package com.zenronex.ikk.ext.image.imageloader;

import android.content.Context;

/**
 * 图片加载策略
 */
public interface ImageLoadStrategy<T extends ImageRequest> {
    void load(Context context, T imageRequest);

    void loadWithThumbnail(Context context, T imageRequest, boolean resizable);
}
