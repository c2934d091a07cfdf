package com.baidu.matt.appm.zenronex;

import com.baidu.matt.dexposed.XC_MethodHook;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * After WeakResponseHandler's success (statusCode, headers, response): checks the response data of
 * the matching request.
 */
class SuccessHook extends XC_MethodHook {

    private final HttpMonitor monitor;

    SuccessHook(HttpMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        RequestRecord record = monitor.removeEntry((ResponseHandlerInterface) param.thisObject);
        if (record != null) {
            HttpMonitor.parseCheckAndReportHttpData(record.summary, record.tag, (String) param.args[2], true);
        }
    }
}
