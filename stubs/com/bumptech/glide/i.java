// Short generated name of Glide 3's com.bumptech.glide.RequestManager: a(url) is load(url).
package com.bumptech.glide;

public final class i {
    private final RequestManager manager;

    i(RequestManager manager) {
        this.manager = manager;
    }

    public e_2<String> a(String url) {
        return new e_2<String>(manager.load(url));
    }
}
