package com.baidu.matt.APPMonitor;

/**
 * 启动耗时监控的基类，由应用注册（APPMonitor.registerLaunchMonitor）。
 * appStartMillis 为应用创建时间，start 在监控启动时调用。
 */
public abstract class LaunchMonitorBase {

    public long appStartMillis;

    public abstract void start();
}
