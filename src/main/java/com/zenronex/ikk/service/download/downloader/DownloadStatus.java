/*
 * Stages a download entity passes through, as set by DownloadTask.
 */
package com.zenronex.ikk.service.download.downloader;

public enum DownloadStatus {
    START,
    DOWNLOADING,
    PAUSE,
    FINISH,
    ERROR
}
