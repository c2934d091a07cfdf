package com.zenretec.capsule.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.model.XkCouponData;
import com.zenretec.capsule.model.XkCourse;
import com.zenretec.capsule.model.XkOperationAndContactData;
import com.zenretec.capsule.model.XkSearchHotWord;
import com.zenretec.capsule.model.XkTabInfo;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 小课后台的Retrofit接口。登录后每个请求带上BDUSS Cookie，后台据此识别用户。
 */
public class ApiClient {

    private static Retrofit retrofit;
    private static XkService service;
    private static DeviceService deviceService;

    public static synchronized XkService getInstance() {
        if (service == null) {
            service = getRetrofit().create(XkService.class);
        }
        return service;
    }

    public static XkService getService() {
        return getInstance();
    }

    public static synchronized DeviceService getDeviceService() {
        if (deviceService == null) {
            deviceService = getRetrofit().create(DeviceService.class);
        }
        return deviceService;
    }

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String bduss = XkLoginHelper.getBduss();
                            if (!TextUtils.isEmpty(bduss)) {
                                request = request.newBuilder().header("Cookie", "BDUSS=" + bduss).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            // Callbacks of enqueued calls run on the main thread, where the screens take them.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().client(client)
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .baseUrl(ApiConstants.API_HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public interface XkService {

        @GET("api/search/hotword")
        Call<XKApiResponse<XkSearchHotWord>> getSearchHotWord();

        @GET("api/home/channels")
        Observable<XKApiResponse<XkTabInfo>> getTabConfig();

        @GET("api/user/coupon")
        Call<XKApiResponse<XkCouponData>> getCoupon();

        @GET("api/user/operation")
        Observable<XKApiResponse<XkOperationAndContactData>> getOperationAndContact();

        @GET("api/user/vip")
        Observable<XKApiResponse<Object>> getVipInfo();

        @GET("api/course/detail")
        Call<XKApiResponse<XkCourse>> getCourseDetail(@Query("courseId") String courseId);

        /** 订阅（免费领取）课程 */
        @FormUrlEncoded
        @POST("api/course/subscribe")
        Observable<XKApiResponse> fetchCourse(@Field("courseId") String courseId);

        @FormUrlEncoded
        @POST("api/vip/exchange")
        Observable<XKApiResponse> exchangeCode(@Field("code") String code);

        @GET("api/trade/query")
        Observable<XKApiResponse> queryTrade(@Query("orderId") String orderId);

        @FormUrlEncoded
        @POST("api/push/bind")
        Observable<XKApiResponse> bindDevice(@Field("uid") String uid, @Field("deviceType") String deviceType,
                                             @Field("clientId") String clientId);

        @FormUrlEncoded
        @POST("api/play/record")
        Call<XKApiResponse> uploadPlayRecord(@Field("records") String records);

        @FormUrlEncoded
        @POST("api/play/times")
        Observable<XKApiResponse> reportPlayTimes(@Field("records") JSONArray records);

        @FormUrlEncoded
        @POST("api/play/history")
        Observable<XKApiResponse> reportPlayHistory(@Field("records") String records);

        @FormUrlEncoded
        @POST("api/play/progress")
        Call<XKApiResponse> reportPlayProgress(@Field("records") String records);
    }

    public interface DeviceService {

        @FormUrlEncoded
        @POST("api/device/register")
        Observable<XKApiResponse> registerDevice(@Field("id") String id);
    }
}
