package com.zenronex.ikk.service.download.http;

import android.os.AsyncTask;

/**
 * 启动单个文件的下载：每次 download 建一个 DownloadHandler 并在线程池上执行，返回它以便暂停。
 */
public class DownloadClient {

    private static final DownloadClient instance = new DownloadClient();

    public static DownloadClient getInstance() {
        return instance;
    }

    public <T> DownloadHandler<T> download(String url, String savePath, boolean resume, DownloadCallback<T> callback) {
        DownloadHandler<T> handler = new DownloadHandler<T>(url, savePath, resume, callback);
        handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return handler;
    }
}
