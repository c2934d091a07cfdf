/*
 * Reads and writes WebView cookies through CookieManager and keeps the BDUSS cookie in step with
 * the login state. getCookie parses a URL's cookie header into a key-value map, setCookie writes
 * one pair and syncs, and syncBdussCookie combines the two using XkLoginHelper.
 */
package com.zenretec.capsule.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zenretec.capsule.base.XkLoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于Cookie 相关操作的工具类
 * */
public class CookieUtil {


    public static String getCookie( Context context, String url, String key ) {

        Map<String, String> map = new HashMap<String, String>();
        // The CookieSyncManager instance is created before CookieManager is used, as older
        // platform versions require.
        CookieSyncManager.createInstance( context.getApplicationContext() );
        CookieManager cookieManager = CookieManager.getInstance();

        String cookie = cookieManager.getCookie( url );
        if (!TextUtils.isEmpty( cookie ) ) {
            // Example: "a=1; b=x=y; c" gives a→"1", b→"x=y" (everything after the first "=") and
            // c→null. Keys and values are trimmed, and a repeated key keeps its last value.
            String[] ss = cookie.split( ";" );

            for (int i = 0; i < ss.length; i++) {
                String[] kv = ss[i].split( "=" );
                if (kv.length < 2) {
                    kv = new String[]{kv[0], null};
                } else if (kv.length > 2) {
                    int lastPos = ss[i].indexOf( "=" );
                    kv[1] = ss[i].substring( lastPos + 1 );
                }
                map.put( kv[0].trim(), kv[1] == null ? null : kv[1].trim() );
            }
        }

        if (map.containsKey( key )) {
            return map.get( key );
        } else {
            return null;
        }
    }


    /**
     * 设置对应Key-value 的cookie
     * */
    public static void setCookie(Context context, String url, String key,String value){
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie( url , String.format( "%s=%s" , key ,
                                                (value==null ? "" : value)));
        // Makes sure CookieSyncManager.getInstance() has an instance to sync; otherwise it throws
        // IllegalStateException.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieSyncManager.getInstance().sync();
    }



    public static void syncBdussCookie(Context context) {
        final String bduss_key = "BDUSS";
        String webBduss = getCookie( context, ".baidu.com", bduss_key );  //WEB端BDUSS

        // When logged in, the cookie is rewritten only if it is empty or differs from
        // XkLoginHelper.getBduss(). When logged out, a non-empty cookie is overwritten as
        // "BDUSS=".
        if( XkLoginHelper.isLoggedIn() ){
            // 已经登录
            if( TextUtils.isEmpty(webBduss) || !webBduss.equals( XkLoginHelper.getBduss() ))
                setCookie( context, ".baidu.com", bduss_key, XkLoginHelper.getBduss() );

        }else{
            // 未登录
            if( !TextUtils.isEmpty( webBduss ))
                setCookie( context, ".baidu.com", bduss_key, "");
        }
    }

}
