package com.zenronex.ikk.service.download.http;

/**
 * 下载回调
 *
 * @param <T>
 */
public abstract class DownloadCallback<T> {

    /**
     * DownloadTask sends progress only while this is true. This class offers no way to change it.
     */
    private boolean enabled = true;
    /**
     * Minimum gap in milliseconds between time-throttled progress calls.
     */
    private int interval = 1 * 1000;

    public boolean isEnabled() {
        return enabled;
    }

    public int getInterval() {
        return interval;
    }


    /**
     * 下载开始(UI线程)
     */
    public void onStart() {
    }


    /**
     * 下载进度(UI线程)
     *
     * @param total     文件总大小
     * @param current   当前大小
     * @param increment 增量
     */
    public void onProgress(long total, long current, long increment) {
    }


    /**
     * 下载成功(UI线程)
     */
    public void onSuccess(T t) {
    }


    /**
     * 下载失败(UI线程)
     */
    public void onError(Throwable e, int statusCode, String targetUrl) {
    }


    /**
     * 下载停止(UI线程)
     */
    public void onFinish() {
    }

}
