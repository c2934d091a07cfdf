package com.zenronex.ikk.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权得到的token，下次分享时复用
 */
class TokenStore {

    private static final String PREFS_NAME = "weibo_token";

    static void saveToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime()).apply();
    }

    /**
     * 没有保存过token时返回null
     */
    static Oauth2AccessToken readToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access_token", "");
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(accessToken);
        token.setExpiresTime(prefs.getLong("expires_in", 0));
        return token;
    }
}
