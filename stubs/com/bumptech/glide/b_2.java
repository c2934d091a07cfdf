// Short generated name of Glide 3's com.bumptech.glide.BitmapTypeRequest.
package com.bumptech.glide;

import android.graphics.Bitmap;

public class b_2<M> extends a_2<M, Bitmap> {
    b_2(BitmapTypeRequest<M> request) {
        super(request);
    }
}
