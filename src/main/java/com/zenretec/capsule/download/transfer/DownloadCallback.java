package com.zenretec.capsule.download.transfer;

/**
 * 下载回调函数类
 */
public abstract class DownloadCallback<T> {

    /**
     * When false, DownloadTask sends no progress reports at all.
     */
    private boolean enabled = true;
    /**
     * Minimum gap in milliseconds between non-final progress reports. Subclasses may override
     * getInterval.
     */
    private int interval=1000;

    public boolean getEnabled(){
        return enabled;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * 下载开始
     */
    public abstract void onStart();

    /**
     * 描述：下载进度
     *
     * @param total    总大小
     * @param current  当前进度
     * @param speed    距上次回调新增的字节数
     */
    public abstract void onProgress(long total, long current, long speed);


    /**
     * 下载取消
     */
    public abstract void onCancel();


    /**
     * 下载成功
     * @param t 下载结果文件
     */
    public abstract void onSuccess(T t);


    /**
     * 下载失败
     * @param t 异常信息
     * @param httpStatusCode 状态码
     * @param strMsg 下载地址
     */
    public abstract void onFailure(Throwable t, int httpStatusCode, String strMsg);
}
