/*
 * Lazily builds one Retrofit instance with the Gson response converter and an RxJava2 call
 * adapter, then returns that same instance on later calls.
 */
package com.evrira.doyao.skeleton.http;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

  private static Retrofit retrofit;
  private static Retrofit secondaryRetrofit;

  public static Retrofit getRetrofit() {
    if (retrofit == null) {
      OkHttpClient client = new OkHttpClient();
      client.newBuilder().retryOnConnectionFailure(true);
      // The RxJava2 adapter lets service methods return Rx types, while the plain Call returns
      // used by ApiService still work.
      retrofit = new Retrofit.Builder().client(client).baseUrl("https://api.example/").addConverterFactory
              (GsonConverterFactory.create()).
          addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
    }
    return retrofit;
  }

}
