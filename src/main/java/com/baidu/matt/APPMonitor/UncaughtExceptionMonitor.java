package com.baidu.matt.APPMonitor;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃：记录线程名与完整堆栈
 */
class UncaughtExceptionMonitor implements Monitor, Thread.UncaughtExceptionHandler {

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
        try {
            Reporter.report("crash", new JSONObject().put("thread", thread.getName()).put("stack", Log.getStackTraceString(e)));
        } catch (JSONException ignored) {
            // nothing more can be recorded
        }
    }
}
