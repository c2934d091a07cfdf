package com.zenretec.capsule.download.downloader;

import java.io.Serializable;

/**
 * 一个下载任务：地址、保存路径、已下载与总字节数，以及DownloadManager2写入的下载状态
 */
public class DownloadEntity implements Serializable {

    public enum DownloadStatus {
        WAIT, START, PROGRESS, COMPLETE, STOP, CANCEL, FAILURE
    }

    private String id;
    private String name;
    private String url;
    private String savePath;
    private long total;
    private long finished;
    private long speed;
    private long progress;
    public DownloadStatus downloadStatus = DownloadStatus.WAIT;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * 下载百分比，0到100
     */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
