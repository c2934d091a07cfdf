/*
 * Runs downloads in-process behind an Android Binder: a DownloadManager2 does the work, and the
 * binder exposes enqueue, stop, cancel and queue queries as direct method calls. Manager events go
 * to a CallbackForwarder created in the constructor, which relays each one to whatever listener
 * was last passed to setCallback. Until setCallback is called, or while it is null, events are
 * dropped rather than queued. Clients reach these methods only by casting the IBinder, so they
 * must run in the same process as the service.
 */
package com.zenretec.capsule.download;

import android.os.Binder;

import com.zenretec.capsule.download.downloader.DownloadEntity;
import com.zenretec.capsule.download.downloader.DownloadListener2;
import com.zenretec.capsule.download.downloader.DownloadManager2;

import java.util.List;

public class DownloadBinder extends Binder {
    /**
     * Current event target, read on every forwarded event, so replacing it through setCallback
     * redirects only later events.
     */
    private DownloadListener2 callback;
    private DownloadManager2 downloader;

    public DownloadBinder() {
        downloader = new DownloadManager2();
        // Wired once here; the forwarder stays the manager's listener for the binder's whole
        // lifetime.
        downloader.setListener(new CallbackForwarder(this));
    }

    public void startDownload(DownloadEntity downloadItem) {
        downloader.enqueue(downloadItem);
    }

    public void stopDownload(String uniqueId) {
        downloader.stopTask(uniqueId);
    }

    public void cancelDownload(String uniqueId) {
        downloader.cancelTask(uniqueId);
    }

    public int getDownloadingCount() {
        return downloader.getTotalCount();
    }

    public List<DownloadEntity> getRunningDownloads() {
        return downloader.getRunningEntities();
    }

    public List<DownloadEntity> getWaitingDownloads() {
        return downloader.getQueuedEntities();
    }

    public void setCallback(DownloadListener2 callback) {
        this.callback = callback;
    }

    /**
     * Holds the binder rather than a callback, so each event goes to the callback current at the
     * moment it fires.
     */
    static class CallbackForwarder implements DownloadListener2 {
        private DownloadBinder binder;

        CallbackForwarder(DownloadBinder binder) {
            this.binder = binder;
        }

        @Override
        public void onStart(DownloadEntity downloadEntity) {
            if (binder != null && binder.callback != null) {
                binder.callback.onStart(downloadEntity);
            }
        }

        @Override
        public void onProgress(DownloadEntity downloadEntity, long total, long finished, long speed) {
            if (binder != null && binder.callback != null) {
                binder.callback.onProgress(downloadEntity, total, finished, speed);
            }
        }

        @Override
        public void onComplete(DownloadEntity downloadEntity) {
            if (binder != null && binder.callback != null) {
                binder.callback.onComplete(downloadEntity);
            }
        }

        @Override
        public void onStop(DownloadEntity downloadEntity) {
            if (binder != null && binder.callback != null) {
                binder.callback.onStop(downloadEntity);
            }
        }

        @Override
        public void onCancel(DownloadEntity downloadEntity) {
            if (binder != null && binder.callback != null) {
                binder.callback.onCancel(downloadEntity);
            }
        }

        @Override
        public void onFailure(DownloadEntity downloadEntity, Throwable throwable) {
            if (binder != null && binder.callback != null) {
                binder.callback.onFailure(downloadEntity, throwable);
            }
        }
    }
}
