/*
 * Hosts one DownloadBinder and serves it both to bound clients and to start intents carrying a
 * command_key extra. START_STICKY asks the system to recreate the service after it is killed,
 * which delivers a null intent that the null check skips.
 */
package com.zenretec.capsule.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zenretec.capsule.download.downloader.DownloadEntity;

/**
 * 以Service的形式下载文件
 */

public class FileDownloadService extends Service {
    private DownloadBinder binder = new DownloadBinder();
    private int lastStartId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String cmd = intent.getStringExtra("command_key");
            DownloadEntity entity = (DownloadEntity) intent.getSerializableExtra("download_entity");
            if ("start".equals(cmd)) {
                binder.startDownload(entity);
            } else if ("stop".equals(cmd) || "cancel".equals(cmd)) {
                // Stop and cancel both only stop the task, and either needs the download_entity
                // extra to be present.
                binder.stopDownload(entity.getId());
            }
        }
        lastStartId = startId;
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
