package com.zenronex.ikk.net.api;

import com.loopj.android.http.ResponseHandlerInterface;
import com.zenronex.ikk.IkkApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 推荐的上报接口
 */
public class RecommendApi {

    /**
     * 上报用户对推荐课程的行为
     *
     * @param type   推荐类型
     * @param action 行为：4 展现，8 点击
     * @param ids    课程id，多个以逗号分隔
     */
    public static void reportAction(ResponseHandlerInterface handler, String type, String action, String ids) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", IkkApp.initCache().getSessionId());
        params.put("type", type);
        params.put("action", action);
        params.put("ids", ids);
        CourseApi.post("?mod=stat&act=report&do=recommend", params, handler);
    }
}
