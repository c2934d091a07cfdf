package com.zenronex.ikk.net.api;

import com.loopj.android.http.ResponseHandlerInterface;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.api.ApiClient;
import com.zenronex.ikk.api.ApiSigner;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页的课程接口（旧版首页和好评推荐列表）
 */
public class CourseApi {

    static void post(String query, Map<String, Object> params, ResponseHandlerInterface handler) {
        ApiClient.post("https://ckpop2.baidu.com/" + query, ApiSigner.toRequestParams(params), handler);
    }

    /**
     * 首页数据：focus_recommend(广告)、praise_recommend(好评推荐)、album_recommend(精选合集)、excellent_courses(精选课程)
     */
    public static void requestHomeData(ResponseHandlerInterface handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", IkkApp.initCache().getSessionId());
        post("?mod=index&act=index&do=index", params, handler);
    }

    /**
     * 好评推荐课程列表
     */
    public static void requestPraiseCourses(ResponseHandlerInterface handler) {
        post("?mod=index&act=index&do=praiselist", new HashMap<String, Object>(), handler);
    }
}
