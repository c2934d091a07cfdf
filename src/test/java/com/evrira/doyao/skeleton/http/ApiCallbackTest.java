package com.evrira.doyao.skeleton.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrira.doyao.skeleton.bean.category.PriceBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The envelope rules of the skeleton's converter (only result 10000 is data) and the callback
 * rules of ApiCallback (one onComplete after onSucess or onFail, nothing for a cancelled call).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    /** ApiService over a client that answers every request with body. */
    static ApiService answering(final String body) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) {
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
            }
        }).build();
        return new Retrofit.Builder().baseUrl("https://api.example/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    static class Recorder extends ApiCallback<BaseResponse2<List<PriceBean>>> {
        final List<String> events = new ArrayList<String>();
        boolean throwInSuccess;

        @Override
        public void onSucess(Call<BaseResponse2<List<PriceBean>>> call, retrofit2.Response<BaseResponse2<List<PriceBean>>> response) {
            events.add("success " + response.body().data.size());
            if (throwInSuccess) {
                throw new IllegalStateException("boom");
            }
        }

        @Override
        public void onFail(String message) {
            events.add("fail " + message);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    }

    @Test
    public void onlyResultTenThousandIsData() throws IOException {
        BaseResponse2<List<PriceBean>> ok = answering("{\"result\":10000,\"data\":[{},{}]}")
                .priceConfig(new HashMap<String, Object>()).execute().body();
        assertEquals(2, ok.data.size());

        try {
            answering("{\"result\":20001,\"description\":\"签名错误\"}").priceConfig(new HashMap<String, Object>()).execute();
            fail();
        } catch (ApiException.ResultException e) {
            assertEquals(20001, e.getErrCode());
            assertEquals("签名错误", e.getMessage());
        }
        try {
            answering("<html>").priceConfig(new HashMap<String, Object>()).execute();
            fail();
        } catch (ApiException.ResultException e) {
            assertEquals(0, e.getErrCode());
        }
    }

    @Test
    public void eachCallEndsWithOneCompleteAfterSuccessOrFailure() {
        ApiService api = answering("{}");
        Call<BaseResponse2<List<PriceBean>>> call = api.priceConfig(new HashMap<String, Object>());

        Recorder empty = new Recorder();
        empty.onResponse(call, retrofit2.Response.<BaseResponse2<List<PriceBean>>>success(null));
        assertEquals(2, empty.events.size());
        assertTrue(empty.events.get(0).startsWith("fail Call request missed. https://api.example/"));
        assertEquals("complete", empty.events.get(1));

        BaseResponse2<List<PriceBean>> body = new BaseResponse2<List<PriceBean>>();
        body.data = new ArrayList<PriceBean>();
        Recorder throwing = new Recorder();
        throwing.throwInSuccess = true;
        throwing.onResponse(call, retrofit2.Response.success(body));
        assertEquals("[success 0, fail 网络请求失败，请稍候重试, complete]", throwing.events.toString());

        Recorder server = new Recorder();
        server.onFailure(call, new ApiException.ResultException(20001, "签名错误"));
        assertEquals("[fail 签名错误, complete]", server.events.toString());

        call.cancel();
        Recorder cancelled = new Recorder();
        cancelled.onResponse(call, retrofit2.Response.success(body));
        cancelled.onFailure(call, new IOException());
        assertTrue(cancelled.events.isEmpty());
    }
}
