/*
 * Runs delayed Runnables on one background HandlerThread, started lazily by scheduleTask and
 * stopped by shutdown. The thread and its Handler sit in static fields, so all callers share one
 * queue. After shutdown, the next scheduleTask builds a fresh thread and Handler.
 */
package com.baidu.magihands.push.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 基于handler的定时任务执行器
 */
public class HandlerTaskExecutor {
    private static Handler gThreadHandler = null;
    private static HandlerThread mHandlerThread = null;

    /**
     * 指定延时执行任务
     * @param delayTime 单位ms
     * @param r
     */
    public static void scheduleTask(long delayTime, Runnable r) {
        ensureHandlerThread();
        if (gThreadHandler != null) {
            gThreadHandler.postDelayed(r, delayTime);
        }
    }

    private static void ensureHandlerThread() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("handler-thread");
        }
        // A HandlerThread can be started only once, and shutdown nulls the quit thread, so this
        // start only ever runs on a new instance.
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
        }
        if (gThreadHandler == null) {
            gThreadHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * 停止Handler线程
     */
    public static void shutdown() {
        try {
            if (mHandlerThread != null) {
                // quit discards tasks still waiting in the queue, so delayed tasks that are not
                // yet due never run.
                mHandlerThread.quit();
                mHandlerThread = null;
            }
            gThreadHandler = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
