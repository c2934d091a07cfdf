// Short generated name of Glide 3's com.bumptech.glide.load.model.GlideUrl.
package com.bumptech.glide.load.b;

import com.bumptech.glide.load.model.GlideUrl;

public class d extends GlideUrl {
    public d(String url) {
        super(url);
    }
}
