package com.baidu.matt.APPMonitor;

/**
 * 等待 timeOut 毫秒后拉取监控配置
 */
class ConfigUpdateTask implements Runnable {

    private final long timeOut;

    ConfigUpdateTask(long timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        try {
            if (timeOut > 0) {
                Thread.sleep(timeOut);
            }
        } catch (InterruptedException e) {
            return;
        }
        APPMonitor.updateConfig();
    }
}
