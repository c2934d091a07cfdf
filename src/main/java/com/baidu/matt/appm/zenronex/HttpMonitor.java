/*
 * Watches ApiClient HTTP traffic by hooking methods through DexposedBridge. ApiClient methods
 * shaped (String, RequestParams, ResponseHandlerInterface) get a RequestHook. WeakResponseHandler
 * methods shaped (int, Header[], String) get a SuccessHook, and those that add a Throwable get a
 * FailureHook. Every hook receives this monitor, and removeEntry finds a request record in the
 * pending list by its response handler. start installs the hooks only once.
 */
package com.baidu.matt.appm.zenronex;

import com.baidu.common.hook.HookTarget;
import com.baidu.matt.APPMonitor.HttpMonitorBase;
import com.baidu.matt.dexposed.DexposedBridge;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zenronex.ikk.api.ApiClient;
import com.zenronex.ikk.api.WeakResponseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class HttpMonitor extends HttpMonitorBase {

    private boolean started = false;

    /**
     * Package-private list of RequestRecord; removeEntry locks on the list itself, so other code
     * touching it must lock on the same object.
     */
    List pending = new ArrayList<RequestRecord>(30);

    // 取出并移除与该响应对象对应的请求记录
    final RequestRecord removeEntry(ResponseHandlerInterface entryObject) {
        RequestRecord record = null;
        synchronized (pending) {
            Iterator iter = pending.iterator();
            while (iter.hasNext()) {
                RequestRecord r = (RequestRecord) iter.next();
                if (r.requestRef.get() == entryObject) {
                    record = r;
                    break;
                }
            }

            if (record != null) {
                pending.remove(record);
            }
        }
        return record;
    }

    private void hookRequestMethods() {
        Method[] ms = ApiClient.class.getDeclaredMethods();
        for (int i = 0; i < ms.length; i++) {
            Class<?>[] params = ms[i].getParameterTypes();

            if (params.length == 3 && String.class.equals(params[0])
                    && RequestParams.class.equals(params[1]) && ResponseHandlerInterface.class.equals(params[2])) {
                com.baidu.matt.util.Logger.debug("hook method:" + ms[i]);
                DexposedBridge.hookMethod(ms[i], new RequestHook(HttpMonitor.this));
            }
        }
    }

    private void hookResponseMethods() {
        Method[] ms = WeakResponseHandler.class.getDeclaredMethods();
        for (int i = 0; i < ms.length; i++) {
            Class<?>[] params = ms[i].getParameterTypes();

            if (params.length == 3 && int.class.equals(params[0])
                    && Header[].class.equals(params[1]) && String.class.equals(params[2])) {
                com.baidu.matt.util.Logger.debug("hook method:" + ms[i]);
                DexposedBridge.hookMethod(ms[i], new SuccessHook(HttpMonitor.this));
            } else if (params.length == 4 && int.class.equals(params[0])
                    && Header[].class.equals(params[1]) && String.class.equals(params[2])
                    && Throwable.class.equals(params[3])) {
                com.baidu.matt.util.Logger.debug("hook method:" + ms[i]);
                DexposedBridge.hookMethod(ms[i], new FailureHook(HttpMonitor.this));
            }
        }

        // An extra AsyncHttpResponseHandler method is hooked only when HookTarget supplies its
        // name.
        String method = HookTarget.getMethodName();
        if (method != null) {
            DexposedBridge.findAndHookMethod(AsyncHttpResponseHandler.class,
                    method,
                    new HandlerMethodHook(HttpMonitor.this));
        }
    }

    @Override
    public void start() {
        // Guard against hooking the same methods twice when resume calls start again.
        if (started) {
            return;
        } else {
            started = true;
        }

        hookRequestMethods();
        hookResponseMethods();
    }
}
