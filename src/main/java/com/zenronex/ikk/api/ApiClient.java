package com.zenronex.ikk.api;

import android.net.Uri;

import com.zenronex.ikk.IkkApp;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.b;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiClient {

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        String host = Uri.parse(url).getHost();
        b client = HostClientCache.clientFor(host);
        client.a(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        String host = Uri.parse(url).getHost();
        b client = HostClientCache.clientFor(host);
        client.b(url, params, responseHandler);
    }

    static class HostClientCache {
        private static Map<String, b> clients = new HashMap<>();

        public static b clientFor(String host) {
            if (clients.containsKey(host)) {
                return clients.get(host);
            }
            b client = new b();
            // 加入线程池队列，使得HTTP请求在子线程中执行
            client.a(Executors.newSingleThreadExecutor());
            client.a(15 * 1000);
            client.a(IkkApp.initCache().getHttpClient());
            client.a("Accept-Language", Locale.getDefault().toString());
            client.a("Host", host);
            client.a("Connection", "Keep-Alive");
            client.a(ApiSigner.getUserAgent(IkkApp.initCache()));

            clients.put(host, client);
            return client;
        }
    }
}
