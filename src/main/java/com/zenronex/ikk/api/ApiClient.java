/*
 * Sends asynchronous GET and POST requests through a per-host AsyncHttpClient. Each call parses
 * the host from the URL, asks HostClientCache for that host's client, and hands it the request and
 * handler. Clients are built once per host and then reused, so their settings are fixed at first
 * use.
 */
package com.zenronex.ikk.api;

import android.net.Uri;

import com.zenronex.ikk.IkkApp;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiClient {

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        String host = Uri.parse(url).getHost();
        AsyncHttpClient client = HostClientCache.clientFor(host);
        client.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        String host = Uri.parse(url).getHost();
        AsyncHttpClient client = HostClientCache.clientFor(host);
        client.post(url, params, responseHandler);
    }

    /**
     * Maps each host name to its configured client. The map lives for the process and nothing
     * removes entries.
     */
    static class HostClientCache {
        private static Map<String, AsyncHttpClient> clients = new HashMap<>();

        public static AsyncHttpClient clientFor(String host) {
            if (clients.containsKey(host)) {
                return clients.get(host);
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // 加入线程池队列，使得HTTP请求在子线程中执行
            client.setThreadPool(Executors.newSingleThreadExecutor());
            // The timeout is in milliseconds: 15 * 1000 = 15 seconds.
            client.setTimeout(15 * 1000);
            client.setCookieStore(IkkApp.initCache().getCookieStore());
            // The locale is read only when the client is created, so a later locale change does
            // not reach this host's requests.
            client.addHeader("Accept-Language", Locale.getDefault().toString());
            client.addHeader("Host", host);
            client.addHeader("Connection", "Keep-Alive");
            client.setUserAgent(ApiSigner.getUserAgent(IkkApp.initCache()));

            clients.put(host, client);
            return client;
        }
    }
}
