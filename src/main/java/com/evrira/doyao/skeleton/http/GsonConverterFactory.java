/*
 * Plugs Gson into Retrofit for response bodies only. Each return type gets a GsonResponseConverter
 * that checks the envelope before parsing. Request bodies fall through to any other converter
 * factories, because requestBodyConverter is not overridden.
 */
package com.evrira.doyao.skeleton.http;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {

  /**
   * Create an instance using a default {@link Gson} instance for conversion.
   */
  public static GsonConverterFactory create() {

    return create(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static GsonConverterFactory create(Gson gson) {
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    // Failing fast here keeps a null Gson from surfacing later inside every conversion.
    if (gson == null) throw new NullPointerException("gson == null");
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
    // The annotations and the Retrofit instance are ignored, and every converter shares the same
    // Gson.
    return new GsonResponseConverter<>(gson, type);
  }

}
