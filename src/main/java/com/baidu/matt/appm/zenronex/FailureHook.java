package com.baidu.matt.appm.zenronex;

import com.baidu.matt.dexposed.XC_MethodHook;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * After WeakResponseHandler's failure (statusCode, headers, response, error): reports the HTTP
 * error of the matching request.
 */
class FailureHook extends XC_MethodHook {

    private final HttpMonitor monitor;

    FailureHook(HttpMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        RequestRecord record = monitor.removeEntry((ResponseHandlerInterface) param.thisObject);
        if (record != null) {
            Throwable error = (Throwable) param.args[3];
            monitor.reportHttpError(record.summary, (Integer) param.args[0], (String) param.args[2],
                    error == null ? null : error.toString());
        }
    }
}
