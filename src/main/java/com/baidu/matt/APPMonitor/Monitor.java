package com.baidu.matt.APPMonitor;

/**
 * 监视器：start 开始监控，进入后台时 pause，回到前台时 resume
 */
interface Monitor {

    void start();

    void pause();

    void resume();
}
