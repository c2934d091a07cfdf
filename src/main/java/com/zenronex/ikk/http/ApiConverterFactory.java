/*
 * A Retrofit converter factory that sends every response body through ApiResponseConverter, which
 * checks the API status code before Gson parses the body into the requested type. Instances come
 * only from the static create methods, and the one without arguments uses a default Gson.
 */
package com.zenronex.ikk.http;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ApiConverterFactory extends Converter.Factory {

    public static ApiConverterFactory create() {
        return create(new Gson());
    }

    public static ApiConverterFactory create(Gson gson) {
        return new ApiConverterFactory(gson);
    }

    private final Gson gson;

    private ApiConverterFactory(Gson gson) {
        // A null Gson is rejected here, so converters never get one.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
        // Returned for every type and annotation set, so this factory takes response bodies for
        // all calls on the Retrofit it is added to.
        return new ApiResponseConverter<>(gson, type);
    }

}
