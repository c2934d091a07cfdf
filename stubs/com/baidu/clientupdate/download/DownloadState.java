// Stand-in for the Baidu update SDK's download states (com.baidu.clientupdate.download.DownloadState).
package com.baidu.clientupdate.download;

public enum DownloadState {
    WAITING,
    DOWNLOADING,
    PAUSE,
    CANCEL,
    FINISH,
    FAILED
}
