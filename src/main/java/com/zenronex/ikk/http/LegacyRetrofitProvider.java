/*
 * Builds one shared Retrofit instance on first use, with a fixed base URL, JsonConverterFactory
 * parsing and RxJava 2 call adapters; later calls return the same instance.
 */
package com.zenronex.ikk.http;

import com.evrira.doyao.skeleton.http.JsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class LegacyRetrofitProvider {


    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        // Built only on the first call; the static field then holds the instance for the life of
        // the process.
        if (retrofit == null) {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.newBuilder()
                    .retryOnConnectionFailure(true);
            retrofit = new Retrofit.Builder().client(okHttpClient)
                    .baseUrl("https://api.example/")
                    .addConverterFactory(JsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

}
