/*
 * Models the JSON envelope of every ApiService reply, with a typed data payload.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.converter.ResponseConverterFactory;
import com.google.gson.annotations.SerializedName;

import retrofit2.Converter;

public class BaseResponse2<T> {
  /**
   * The status comes from either a result or a code key, and GsonResponseConverter treats 10000 as
   * success.
   */
  @SerializedName(value = "result", alternate = "code")
  public int code;
  @SerializedName("description")
  public String description;
  @SerializedName("data")
  public T data;

  public static final Converter.Factory FACTORY = new ResponseConverterFactory<>(BaseResponse2.class, true);
}
