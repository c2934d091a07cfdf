package com.zenretec.capsule.download.transfer;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 创建下载任务，并在自己的线程池里执行
 */
public class DownloadFactory {

    private static DownloadFactory instance;
    private final Executor executor = Executors.newFixedThreadPool(2);

    public static synchronized DownloadFactory getInstance() {
        if (instance == null) {
            instance = new DownloadFactory();
        }
        return instance;
    }

    public DownloadTask<File> newTask(String url, String savePath, boolean resumable, DownloadCallback<File> callback) {
        return new DownloadTask<File>(url, savePath, resumable, callback);
    }

    public void enqueue(DownloadTask<File> task) {
        task.executeOnExecutor(executor);
    }
}
