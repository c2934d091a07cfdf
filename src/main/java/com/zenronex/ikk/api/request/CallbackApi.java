/*
 * Calls a separate callback service through ServiceApi.getAbsolute, building RequestParams
 * directly. None of these requests go through ApiSigner, so they carry no signature or shared
 * client fields.
 */
package com.zenronex.ikk.api.request;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URLEncoder;

public class CallbackApi {

    public static void getStatus(String uid, ResponseHandlerInterface handler) {
        String url = "http://lxbjs.baidu.com/cb/cbapp/status";
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        ServiceApi.getAbsolute(url, params, handler);
    }

    public static void checkUser(String uid, ResponseHandlerInterface handler) {
        String url = "http://lxbjs.baidu.com/cb/user/check";
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // t is the current time in whole seconds. f is a fixed value sent with checkUser and
        // placeCall but not with getStatus.
        params.put("t", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("f", "59");
        ServiceApi.getAbsolute(url, params, handler);
    }

    public static void placeCall (
            String vtel,
            String tk,
            String bid,
            String uid,
            ResponseHandlerInterface handler
    ) {
        String url = "http://lxbjs.baidu.com/cb/call";
        RequestParams params = new RequestParams();
        params.put("vtel", vtel);
        params.put("tk", tk);
        params.put("uid", uid);
        // Only bid is URL-encoded here, before it is added. The one-argument encode uses the
        // platform default charset.
        params.put("bid", URLEncoder.encode(bid));
        params.put("t", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("f", "59");
        params.put("showType", "2");
        ServiceApi.getAbsolute(url, params, handler);
    }
}
