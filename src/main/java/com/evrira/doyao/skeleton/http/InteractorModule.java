/*
 * Dagger module that exposes RetrofitClient's shared Retrofit under the RetrofitDefault qualifier
 * and builds ApiService from it.
 */
package com.evrira.doyao.skeleton.http;

import dagger.Module;
import dagger.Provides;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

import retrofit2.Retrofit;

@Module
public class InteractorModule {
  @Qualifier @Retention(RetentionPolicy.RUNTIME) public @interface RetrofitDefault {
  } @Qualifier @Retention(RetentionPolicy.RUNTIME) public @interface RetrofitByPath {
  }

  @RetrofitDefault
  @Provides
  Retrofit provideRetrofit(){
    // The qualifier makes provideApi receive this instance rather than any other Retrofit binding.
    return RetrofitClient.getRetrofit();
  }
  @Provides public ApiService provideApi(@RetrofitDefault Retrofit mRetrofit) {
    return mRetrofit.create(ApiService.class);
  }
}
