/*
 * Turns a raw response body into the declared type. A String target gets the raw text; any other
 * type is first read as a BaseResponse2 envelope and, only when its code is 10000, parsed again as
 * the full type. Non-success codes and parse failures both come out as
 * ApiException.ResultException.
 */
package com.evrira.doyao.skeleton.http;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final Type type;

  @Override public T convert(ResponseBody value) throws IOException {
    return parseBody(value);
  }

  GsonResponseConverter(Gson gson, Type type) {
    this.gson = gson;
    this.type = type;
  }

  public T parseBody(ResponseBody responseBody) throws IOException {
    // string() reads the whole body and closes it, so the text is kept here and reused for both
    // parses.
    String body = responseBody.string();
    T cs = null;
    try {
      if (type != null && type instanceof Class) {
        Class cls = (Class) type;
        if (cls.getSimpleName().equalsIgnoreCase("String")) {
          return cs = (T) body;
        }
      }

        // The envelope is read only for its code. For example, {"result":10000,...} passes, while
        // {"result":2001,"description":"x"} throws ResultException(2001, "x").
        BaseResponse2 b = gson.fromJson(body, BaseResponse2.class);
        // 10000 为成功状态码
        if (b.code == 10000) {
          cs = gson.fromJson(body,type);
        } else {
          BaseResponse2 b1 = gson.fromJson(body, BaseResponse2.class);

        throw new ApiException.ResultException(b.code,b1.description);
        }

    } catch (ApiException.ResultException e) {
      throw e;
    } catch (Exception e) {
      Log.i("gsonconvert", e.getMessage()+"");
      throw new ApiException.ResultException(0, "解析错误 " + body);
    }

    return cs;
  }
}
