/*
 * Holds a counted list payload: the total goes in count, and the items, read from data_list or
 * notices, go in dataList.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.converter.ResponseConverterFactory;
import com.google.gson.annotations.SerializedName;

import retrofit2.Converter;

public class CountListResponse<T> {
  @SerializedName("count")
  public int count;
  @SerializedName(value="data_list", alternate = "notices")
  public T dataList;

  public static final Converter.Factory FACTORY = new ResponseConverterFactory<>(CountListResponse.class, true);
}
