/*
 * Holds one request's tag, a query-string summary and a weak reference to its response handler, so
 * the record never keeps the handler alive.
 */
package com.baidu.matt.appm.zenronex;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.ref.WeakReference;

class RequestRecord {

    public final String tag;
    public final WeakReference requestRef;
    public final String summary;
    final HttpMonitor monitor;

    public RequestRecord(HttpMonitor monitor, String tag, RequestParams request, ResponseHandlerInterface entity) {
        this.monitor = monitor;
        this.tag = tag;
        String mSummary = null;
        // Builds the URL from a fixed base host and encoded params, then strips the host and every
        // '?', leaving only the query: params a=1 and b=2 give a=1&b=2. On any failure it falls
        // back to the params' toString, or null.
        try {
            // 拼出带参数的地址后去掉占位域名和问号
            mSummary = AsyncHttpClient.getUrlWithQueryString(true, "http://www.host.example", request).replaceAll("http://www.host.example",
                    "").replaceAll("[?]", "");
        } catch (Throwable e) {
            mSummary = request != null ? request.toString() : null;
        }
        this.summary = mSummary;
        this.requestRef = new WeakReference(entity);
    }

    /**
     * True once the response handler has been garbage-collected.
     */
    public boolean isReleased() {
        return requestRef.get() == null;
    }
}
