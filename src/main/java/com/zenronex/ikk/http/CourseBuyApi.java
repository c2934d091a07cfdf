/*
 * Declares a POST call that asks for a free course purchase. It sends the user name, user id,
 * study plan id and course id as query parameters, plus any extra map entries, and reads the reply
 * as ApiResponse.
 */
package com.zenronex.ikk.http;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface CourseBuyApi {

    @POST("?mod=course&act=buy&do=freeBuy")
    Call<ApiResponse> buyFreeCourse(
            @Query("username") String username,
            @Query("uid") long userId,
            @Query("sid") long studyPlanId,
            @Query("courseid") long courseId,
            @QueryMap() Map<String, Object> params);

}
