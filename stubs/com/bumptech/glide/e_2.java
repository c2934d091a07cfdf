// Short generated name of Glide 3's com.bumptech.glide.DrawableTypeRequest: j() is asBitmap().
package com.bumptech.glide;

public class e_2<M> extends c_2<M> {
    private final DrawableTypeRequest<M> request;

    e_2(DrawableTypeRequest<M> request) {
        super(request);
        this.request = request;
    }

    public b_2<M> j() {
        return new b_2<M>(request.asBitmap());
    }
}
