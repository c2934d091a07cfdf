/*
 * Turns a Retrofit response body into the requested type, after first reading it as ApiResponse
 * and throwing ApiException.ResultException with the code and description when the code is not 0.
 */
package com.zenronex.ikk.http;

import com.evrira.doyao.skeleton.http.ApiException;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class ApiResponseConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final Type type;

    ApiResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is read once into a string, because its stream can only be consumed once while
        // the text is parsed more than once.
        String jsonStr = value.string();
//         先检查状态码
        ApiResponse apiResponse = gson.fromJson(jsonStr, ApiResponse.class);
        if (apiResponse.code != 0) {
            ApiResponse errorResp = gson.fromJson(jsonStr, ApiResponse.class);
            throw new ApiException.ResultException(apiResponse.code, errorResp.description);
        }
        // With code 0, the same JSON is parsed again as the declared type, so a reply like
        // {"code":0,...} becomes the call's result type.
        return gson.fromJson(jsonStr, type);
    }

}
