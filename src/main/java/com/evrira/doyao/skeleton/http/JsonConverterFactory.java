package com.evrira.doyao.skeleton.http;

import retrofit2.Converter;

/**
 * 不校验返回码的 Gson 转换：整个响应体按声明类型解析，请求体也按 Gson 写出。
 */
public final class JsonConverterFactory {

    private JsonConverterFactory() {
    }

    public static Converter.Factory create() {
        return retrofit2.converter.gson.GsonConverterFactory.create();
    }
}
