package com.baidu.matt.APPMonitor;

import org.json.JSONException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 前台时每 interval 秒记录一次内存与线程数
 */
class TimerMonitor implements Monitor {

    private final long interval;
    private Timer timer;

    TimerMonitor(long interval) {
        this.interval = interval;
    }

    @Override
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("APPMonitor-timer", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    Reporter.report("timer", MemoryMonitor.snapshot().put("threads", Thread.activeCount()));
                } catch (JSONException e) {
                    com.baidu.matt.util.Logger.error("TimerMonitor", e);
                }
            }
        }, interval * 1000, interval * 1000);
    }

    @Override
    public synchronized void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void resume() {
        start();
    }
}
