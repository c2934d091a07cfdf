package com.evrira.doyao.skeleton.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 只转换原始类型为 responseClass 的响应（如 BaseResponse2<X>），其它类型交给后面的转换工厂。
 * lenient 为 true 时按宽松模式读取 JSON。
 */
public class ResponseConverterFactory<T> extends Converter.Factory {

    private final Class<T> responseClass;
    private final boolean lenient;
    private final Gson gson = new Gson();

    public ResponseConverterFactory(Class<T> responseClass, boolean lenient) {
        this.responseClass = responseClass;
        this.lenient = lenient;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(type) != responseClass) {
            return null;
        }
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                JsonReader reader = gson.newJsonReader(value.charStream());
                reader.setLenient(lenient);
                try {
                    return adapter.read(reader);
                } finally {
                    value.close();
                }
            }
        };
    }
}
