/*
 * Holds one page of a paged list, as returned inside BaseResponse2 by searchCourses: the items
 * plus the page index, page count and total item count.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.converter.ResponseConverterFactory;
import com.google.gson.annotations.SerializedName;

import retrofit2.Converter;

public class PageResponse<T> {

  /**
   * Items arrive under either data_list or class_list.
   */
  @SerializedName(value="data_list",alternate="class_list")
  public T dataList;
  @SerializedName("page")
  public int page;
  @SerializedName("page_count")
  public int pageCount;
  @SerializedName("total_num")
  public int totalCount;

  public static final Converter.Factory FACTORY = new ResponseConverterFactory<>(PageResponse.class, true);
}
