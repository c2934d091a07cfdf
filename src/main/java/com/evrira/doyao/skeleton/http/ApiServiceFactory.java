/*
 * Supplies ApiService to Dagger. On each get it asks the Retrofit provider for an instance and
 * passes it to InteractorModule.provideApi, so every call builds a new service proxy.
 */
package com.evrira.doyao.skeleton.http;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServiceFactory implements Factory<ApiService> {
  private static final boolean assertionsOff;
  private final InteractorModule module;
  private final Provider<Retrofit> retrofitProvider;
  static {
    assertionsOff = true;
  }

  public ApiServiceFactory(
      InteractorModule module, Provider<Retrofit> retrofitProvider) {  
    // assertionsOff is fixed to true, so these null checks never fire, and a null module fails
    // only later, in get.
    if (!assertionsOff && module == null) {
      throw new AssertionError();
    }
    this.module = module;  
    if (!assertionsOff && retrofitProvider == null) {
      throw new AssertionError();
    }
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {  
    ApiService result = module.provideApi(retrofitProvider.get());
    // If provideApi returns null, this throws a NullPointerException with this message instead of
    // injecting null.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
  
  public static Factory<ApiService> create(
      InteractorModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);  
  }
}
