/*
 * Supplies Retrofit to Dagger by delegating to InteractorModule.provideRetrofit, which returns the
 * instance cached in RetrofitClient.
 */
package com.evrira.doyao.skeleton.http;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private static final boolean assertionsOff;
  private final InteractorModule module;
  static {
    assertionsOff = true;
  }

  public RetrofitFactory(InteractorModule module) {  
    // With assertionsOff fixed to true this check never runs, so a null module surfaces only when
    // get is called.
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;
  }

  @Override
  public Retrofit get() {  
    Retrofit result = module.provideRetrofit();
    // A null result throws a NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<Retrofit> create(InteractorModule module) {
    return new RetrofitFactory(module);  
  }
}
