package com.baidu.matt.appm.zenronex;

import com.baidu.matt.dexposed.XC_MethodHook;

import java.util.Iterator;

/**
 * After the response handler's hooked method: drops pending records whose handler is gone, so
 * requests that never answered don't pile up.
 */
class HandlerMethodHook extends XC_MethodHook {

    private final HttpMonitor monitor;

    HandlerMethodHook(HttpMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
        synchronized (monitor.pending) {
            Iterator iter = monitor.pending.iterator();
            while (iter.hasNext()) {
                if (((RequestRecord) iter.next()).isReleased()) {
                    iter.remove();
                }
            }
        }
    }
}
