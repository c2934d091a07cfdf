package com.baidu.matt.APPMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 唯一的未捕获异常入口：通知登记的监视器，再交给原来的处理器。
 */
class UncaughtExceptionDetector implements Monitor, Thread.UncaughtExceptionHandler {

    private static UncaughtExceptionDetector instance;

    private final List<Thread.UncaughtExceptionHandler> listeners = new ArrayList<Thread.UncaughtExceptionHandler>();
    private Thread.UncaughtExceptionHandler previous;
    private boolean installed;

    static synchronized UncaughtExceptionDetector getInstance() {
        if (instance == null) {
            instance = new UncaughtExceptionDetector();
        }
        return instance;
    }

    synchronized void addListener(Thread.UncaughtExceptionHandler listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void start() {
        if (!installed) {
            installed = true;
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        List<Thread.UncaughtExceptionHandler> copy;
        synchronized (this) {
            copy = new ArrayList<Thread.UncaughtExceptionHandler>(listeners);
        }
        for (Thread.UncaughtExceptionHandler listener : copy) {
            try {
                listener.uncaughtException(thread, e);
            } catch (Throwable ignored) {
                // a failing listener must not hide the crash
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
