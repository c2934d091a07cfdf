// Short generated name of android-async-http's com.loopj.android.http.AsyncHttpClient, as the app
// monitor names it: a(encode, url, params) is getUrlWithQueryString().
package com.a.a.b;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public final class a_2 {
    private a_2() {
    }

    public static String a(boolean shouldEncodeUrl, String url, RequestParams params) {
        return AsyncHttpClient.getUrlWithQueryString(shouldEncodeUrl, url, params);
    }
}
