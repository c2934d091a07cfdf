// Short generated name of Glide's okhttp3 integration OkHttpUrlLoader.Factory.
package com.bumptech.glide.integration.okhttp3.b;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import okhttp3.Call;

public class a_2 extends OkHttpUrlLoader.Factory {
    public a_2(Call.Factory client) {
        super(client);
    }
}
