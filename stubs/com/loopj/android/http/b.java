// Short generated name of android-async-http's com.loopj.android.http.AsyncHttpClient: a(url,
// params, handler) is get(), b(url, params, handler) post(), and the one-argument a() the setters
// (thread pool, timeout, cookie store, user agent); a(name, value) is addHeader().
package com.loopj.android.http;

import org.apache.http.client.CookieStore;

import java.util.concurrent.ExecutorService;

public class b extends AsyncHttpClient {
    public RequestHandle a(String url, RequestParams params, ResponseHandlerInterface handler) {
        return get(url, params, handler);
    }

    public RequestHandle b(String url, RequestParams params, ResponseHandlerInterface handler) {
        return post(url, params, handler);
    }

    public void a(ExecutorService threadPool) {
        setThreadPool(threadPool);
    }

    public void a(int timeout) {
        setTimeout(timeout);
    }

    public void a(CookieStore cookieStore) {
        setCookieStore(cookieStore);
    }

    public void a(String userAgent) {
        setUserAgent(userAgent);
    }

    public void a(String header, String value) {
        addHeader(header, value);
    }
}
