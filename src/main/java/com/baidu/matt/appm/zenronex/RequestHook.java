package com.baidu.matt.appm.zenronex;

import com.baidu.matt.dexposed.XC_MethodHook;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Before an ApiClient request (url, params, handler): keeps a pending record keyed by the handler
 * and counts the request.
 */
class RequestHook extends XC_MethodHook {

    private final HttpMonitor monitor;

    RequestHook(HttpMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
        RequestRecord record = new RequestRecord(monitor, (String) param.args[0], (RequestParams) param.args[1], (ResponseHandlerInterface) param.args[2]);
        synchronized (monitor.pending) {
            monitor.pending.add(record);
        }
        HttpMonitor.updateRequestStatistics(record.summary);
    }
}
