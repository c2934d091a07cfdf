package com.baidu.matt.APPMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟机错误（Error，如内存不足）：记录类型与信息
 */
class ErrorMonitor implements Monitor, Thread.UncaughtExceptionHandler {

    @Override
    public void start() {
        UncaughtExceptionDetector.getInstance().addListener(this);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (!(e instanceof Error)) {
            return;
        }
        try {
            Reporter.report("error", new JSONObject().put("error", e.getClass().getName()).put("msg", e.getMessage()));
        } catch (JSONException ignored) {
            // nothing more can be recorded
        }
    }
}
