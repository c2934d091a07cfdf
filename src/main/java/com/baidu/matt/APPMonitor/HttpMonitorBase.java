/*
 * Base type for HTTP monitors that subclasses extend with their own hooks. Its helpers pass
 * request data, statistics and errors straight to Reporter. pause does nothing and resume calls
 * start, so an HTTP monitor keeps watching while the app is in the background, and start must
 * tolerate repeated calls.
 */
package com.baidu.matt.APPMonitor;

public class HttpMonitorBase implements Monitor {
    /**
     * Read by APPMonitor.applyConfig: when it is true, adding an HTTP monitor also adds the
     * uncaught exception detector.
     */
    public static boolean uploadBehavior = false;

    public final void checkAndReportHttpDataError(String urlKey, String reqParam, Object response) {
        Reporter.checkAndReportHttpDataError(urlKey, reqParam, response);
    }

    public static final void asyncExec(Runnable job) {
        Reporter.asyncExec(job);
    }

    public static final void parseCheckAndReportHttpData(String urlKey, String reqParam,
                                                         String respData, boolean isSuccess) {
        Reporter.parseCheckAndReportHttpData(urlKey, reqParam, respData, isSuccess);
    }

    public static final void updateRequestStatistics(String urlKey) {
        Reporter.updateRequestStatistics(urlKey);
    }

    /**
     * 统计api业务错误
     */
    public final void reportBusinessRrror(String urlKey, int businessErrNo, String errMsg,
                                          String payload) {
        Reporter.reportBusinessError(urlKey, businessErrNo, errMsg, payload);
    }

    /**
     * 统计api网络请求错误
     */
    public final void reportHttpError(String urlKey, int statusCode, String response,
                                      String errMsg) {
        Reporter.reportHttpError(urlKey, statusCode, response, errMsg);
    }

    @Override
    public void start() {

    }

    public void stop() {

    }

    @Override
    public final void pause() {
        // 保持HttpMonitor一直监控，因此pause方法什么都不做
    }

    @Override
    public final void resume() {
        // 保持HttpMonitor一直监控，只需要调用start
        start();
    }
}
