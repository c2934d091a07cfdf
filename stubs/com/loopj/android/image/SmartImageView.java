// Stand-in for smart-image-view's image view (com.loopj.android.image.SmartImageView): loads the
// image at an address through Glide (served), the app's image library. Like the library's own loader,
// a load isn't tied to the page: it may end after the page is closed.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class SmartImageView extends ImageView {
    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows loadingResource while loading and fallbackResource when the address is empty or fails
     * (either may be null); cache keeps the picture in memory.
     */
    public void a(String url, Integer fallbackResource, Integer loadingResource, boolean cache) {
        if (url == null || url.length() == 0) {
            if (fallbackResource != null) {
                setImageResource(fallbackResource);
            }
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(getContext().getApplicationContext()).load(url).skipMemoryCache(!cache);
        if (loadingResource != null) {
            request = request.placeholder(loadingResource);
        }
        if (fallbackResource != null) {
            request = request.error(fallbackResource);
        }
        request.into(this);
    }
}
